/*
 * Fills one list row per content: a thumbnail loaded from the static host plus the content's
 * relative image path, its name, its subname, and its practice count followed by a label.
 */
package com.brilelio.zhiyi.oldsport;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brilelio.zhiyi.R;
import com.squareup.picasso.Picasso;

public class ContentListAdapter extends BaseQuickAdapter<SubjectModel.SubjectItemModel.ContentModel, BaseViewHolder> {

    public ContentListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SubjectModel.SubjectItemModel.ContentModel item) {
        // fit with centerCrop scales the image to the ImageView's measured size, and the error
        // drawable replaces it if the download fails.
        Picasso.with(mContext).load("http://static.app.example" + item.picImg)
                .fit().centerCrop()
                .error(R.drawable.p_loading_logo_728_250).into((ImageView) baseViewHolder.getView(R.id.avatar));
        baseViewHolder.setText(R.id.title, item.name);
        baseViewHolder.setText(R.id.summary, item.subname);
        baseViewHolder.setText(R.id.count, item.times + "人练习");
    }
}
