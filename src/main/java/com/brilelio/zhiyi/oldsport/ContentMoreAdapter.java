/*
 * Fills one row per subject item with its image, name and subname. The count field shows the
 * practice counts of all the item's contents added together, via getTotalTimes, followed by a
 * label.
 */
package com.brilelio.zhiyi.oldsport;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brilelio.zhiyi.R;
import com.squareup.picasso.Picasso;

public class ContentMoreAdapter extends BaseQuickAdapter<SubjectModel.SubjectItemModel, BaseViewHolder> {

    public ContentMoreAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SubjectModel.SubjectItemModel item) {
        Picasso.with(mContext).load("http://static.app.example" + item.picImg)
                .fit().centerCrop()
                .error(R.drawable.p_loading_logo_728_250).into((ImageView) baseViewHolder.getView(R.id.avatar));
        baseViewHolder.setText(R.id.title, item.name);
        baseViewHolder.setText(R.id.summary, item.subname);
        // getTotalTimes returns 0 when contents is null, so an item without contents still shows a
        // count.
        baseViewHolder.setText(R.id.count, item.getTotalTimes() + "人练习");
    }
}
