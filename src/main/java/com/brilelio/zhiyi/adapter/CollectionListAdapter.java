/*
 * Binds saved Collection entries to list rows showing a title, time, a thumbnail and a
 * content-type icon. Tapping a row's cancel control does not change the list here. Instead it
 * posts a String array on the default EventBus and leaves removal to whatever subscriber handles
 * that event.
 */
package com.brilelio.zhiyi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.bean.Collection;
import com.brilelio.zhiyi.util.DpAndPxUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 收藏列表的数据adapter
 */

public class CollectionListAdapter extends BaseMultiItemQuickAdapter<Collection,BaseViewHolder>{

    private Context context;

    public CollectionListAdapter(Context context, List<Collection> datas) {
        super(datas);
        addItemType(0, R.layout.item_collection_list);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Collection collection) {
        holder.setText(R.id.tv_title,collection.getTitle());
        holder.setText(R.id.tv_time,collection.getTime());

        // The listener is set again on every bind, so a recycled row always reports the collection
        // it currently shows.
        holder.setOnClickListener(R.id.tv_cancel_collect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event holds an action tag, then the content id, then the content type, then
                // the row's layout position as a string; the position is read at click time, not
                // bind time.
                EventBus.getDefault().post(new String[]{"cancel_collect",collection.getContentId(),collection.getContentType(),""+holder.getLayoutPosition()});
            }
        });

        if (!TextUtils.isEmpty(collection.getImage())){
            // The thumbnail is decoded to 135x76 dp and cropped to fill, with one local drawable
            // used for both loading and error.
            Picasso.with(context)
                    .load(collection.getImage())
                    .resize(DpAndPxUtil.dp2px(context,135),DpAndPxUtil.dp2px(context,76))
                    .centerCrop()
                    .placeholder(R.drawable.p_loading_logo_325_183)
                    .error(R.drawable.p_loading_logo_325_183)
                    .into((ImageView) holder.getView(R.id.iv));
        }else{
            Picasso.with(context).cancelRequest((ImageView) holder.getView(R.id.iv));
            holder.setImageResource(R.id.iv,R.drawable.p_loading_logo_325_183);
        }
        // Only "article" and "video" set a type icon; any other value, null included, sets none
        // here.
        if ("article".equals(collection.getContentType())){
            holder.setImageResource(R.id.iv_type,R.drawable.p_article_type);
        }else if ("video".equals(collection.getContentType())){
            holder.setImageResource(R.id.iv_type,R.drawable.p_video_type);
        }
    }
}
