/*
 * Binds Herb entries to quick-adapter rows showing a name, its pinyin and an icon. The constructor
 * also derives a 728:250 size from the screen width, which requires the context to be an Activity.
 */
package com.brilelio.zhiyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.bean.Herb;
import com.brilelio.zhiyi.util.DpAndPxUtil;
import com.brilelio.zhiyi.util.ScreenWidthAndHeightUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 中草药列表的adapter
 */

public class HerbListAdapter extends BaseMultiItemQuickAdapter<Herb,BaseViewHolder>{

    private Context context;

    private int width;
    private int height;
    private LinearLayout.LayoutParams layoutParams;
    public HerbListAdapter(Context context, List<Herb> datas) {
        super(datas);
        // Only view type 0 is registered, mapped to item_herb_list.
        addItemType(0, R.layout.item_herb_list);
        this.context = context;
        width = ScreenWidthAndHeightUtil.getScreenWidth((Activity) context)- DpAndPxUtil.dp2px(context,32);
        height = width*250/728;
        layoutParams = new LinearLayout.LayoutParams(width,height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    }

    @Override
    protected void convert(BaseViewHolder holder, Herb item) {
        holder.setText(R.id.tv_name,item.getName());
        holder.setText(R.id.tv_spelling,item.getPinyin());

        if (!TextUtils.isEmpty(item.getIcon())){
            // The icon is decoded to a 65.5dp square and cropped to fill, with no placeholder or
            // error drawable.
            Picasso.with(context).load(item.getIcon())
                    .resize(DpAndPxUtil.dp2px(context,65.5f),DpAndPxUtil.dp2px(context,65.5f))
                    .centerCrop()
                    .into(((ImageView)holder.getView(R.id.iv)));
        }else{
            // With no icon URL the image is cleared, which leaves the slot empty rather than
            // showing a default.
            holder.setImageDrawable(R.id.iv,null);
        }
    }
}
