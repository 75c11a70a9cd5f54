/*
 * Binds Video items into list rows through the quick-adapter library, which calls convert with a
 * holder that wraps each row's view. Each row shows a title, a watch count and a cover image.
 */
package com.brilelio.zhiyi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.bean.Video;
import com.brilelio.zhiyi.util.DpAndPxUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoListListViewAdapter extends BaseMultiItemQuickAdapter<Video, BaseViewHolder> {

    private Context context;

    public VideoListListViewAdapter(Context context, List<Video> list) {
        super(list);

        // Maps item type 0 to the row layout; no layout is registered here for any other type.
        addItemType(0, R.layout.item_video_list_lv);

        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Video item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_watch_number,item.getPopular() + "人已观看");
        if (!TextUtils.isEmpty(item.getImage())) {
            // The bitmap is decoded at 135 by 76 dp and center-cropped, so its size matches the
            // row image rather than the source.
            Picasso.with(context).load(item.getImage())
                    .resize(DpAndPxUtil.dp2px(context, 135), DpAndPxUtil.dp2px(context, 76)).centerCrop()
                    .placeholder(R.drawable.p_loading_logo_325_183)
                    .error(R.drawable.p_loading_logo_325_183)
                    .into((ImageView) helper.getView(R.id.iv));
        } else {
            // An empty URL cancels any load still pending for the recycled view and shows the
            // placeholder directly.
            Picasso.with(context).cancelRequest((ImageView) helper.getView(R.id.iv));
            helper.setImageResource(R.id.iv, R.drawable.p_loading_logo_325_183);
        }
    }
}
