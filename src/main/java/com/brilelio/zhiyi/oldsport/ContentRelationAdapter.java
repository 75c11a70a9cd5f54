/*
 * Fills a related-content cell with a thumbnail, the content's name and its duration. The
 * placeholder shows while the image loads, and the same drawable replaces it on error. The
 * duration is formatted as two-digit hours and minutes.
 */
package com.brilelio.zhiyi.oldsport;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brilelio.zhiyi.R;
import com.squareup.picasso.Picasso;

public class ContentRelationAdapter extends BaseQuickAdapter<SubjectModel.SubjectItemModel.ContentModel, BaseViewHolder> {

    public ContentRelationAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SubjectModel.SubjectItemModel.ContentModel item) {
        Picasso.with(mContext).load("http://static.app.example" + item.picImg)
                .fit().centerCrop()
                .placeholder(R.drawable.p_loading_logo_no)
                .error(R.drawable.p_loading_logo_no).into((ImageView) baseViewHolder.getView(R.id.thumb));
        baseViewHolder.setText(R.id.title, item.name);
        // Remaining seconds are dropped: duration 3725 gives 3725/3600 = 1 and 3725%3600/60 = 2,
        // so "01:02".
        baseViewHolder.setText(R.id.duration, String.format("%02d", item.duration / 3600) + ":" +
                String.format("%02d", item.duration % 3600 / 60));
    }
}
