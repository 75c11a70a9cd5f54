/*
 * Binds History entries to rows with a title, time, a thumbnail and a content-type icon. The row
 * contents match the collection list but have no cancel control.
 */
package com.brilelio.zhiyi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.bean.History;
import com.brilelio.zhiyi.util.DpAndPxUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 历史记录列表的adapter
 */

public class HistoryListAdapter extends BaseMultiItemQuickAdapter<History,BaseViewHolder>{

    private Context context;

    public HistoryListAdapter(Context context, List<History> datas) {
        super(datas);
        addItemType(0, R.layout.item_history_list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, History item) {
        holder.setText(R.id.tv_title,item.getTitle());
        holder.setText(R.id.tv_time,item.getTime());

        if (!TextUtils.isEmpty(item.getImage())){
            // The thumbnail is decoded to 135x76 dp and cropped to fill, with a local placeholder
            // for both loading and error.
            Picasso.with(context)
                    .load(item.getImage())
                    .resize(DpAndPxUtil.dp2px(context,135),DpAndPxUtil.dp2px(context,76))
                    .centerCrop()
                    .placeholder(R.drawable.p_loading_logo_325_183)
                    .error(R.drawable.p_loading_logo_325_183)
                    .into((ImageView) holder.getView(R.id.iv));
        }else{
            // When there is no image URL, the placeholder is set directly.
            holder.setImageResource(R.id.iv,R.drawable.p_loading_logo_325_183);
        }
        // Only "article" and "video" choose a type icon; other values set none.
        if ("article".equals(item.getContentType())){
            holder.setImageResource(R.id.iv_type,R.drawable.p_article_type);
        }else if ("video".equals(item.getContentType())){
            holder.setImageResource(R.id.iv_type,R.drawable.p_video_type);
        }
    }
}
