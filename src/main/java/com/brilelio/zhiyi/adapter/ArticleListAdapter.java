/*
 * Binds Article items to rows of a quick-adapter list. Each row shows the title, summary, time,
 * author and a read count, plus a cover image and an author avatar loaded with Picasso. The
 * constructor computes the cover size once from the screen width, and convert reuses that size and
 * one shared LayoutParams object for every row, so all covers have the same size. An empty image
 * URL falls back to a local placeholder drawable instead of a network load.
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
import com.brilelio.zhiyi.bean.Article;
import com.brilelio.zhiyi.util.DpAndPxUtil;
import com.brilelio.zhiyi.util.ScreenWidthAndHeightUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 文章列表索引的adapter
 */

public class ArticleListAdapter extends BaseMultiItemQuickAdapter<Article,BaseViewHolder>{

    private Context context;
    private int width;
    private int height;
    private LinearLayout.LayoutParams layoutParams;
    public ArticleListAdapter(Context context, List<Article> datas) {
        super(datas);
        // Only view type 0 is registered, so every row inflates item_article_list.
        addItemType(0, R.layout.item_article_list);
        this.context = context;
        // Cover width is the screen width less 32dp; the cast means the context passed in must be
        // an Activity.
        width = ScreenWidthAndHeightUtil.getScreenWidth((Activity) context)- DpAndPxUtil.dp2px(context,32);
        // Integer division keeps the 728:250 ratio and truncates: for a width of 984 px,
        // 984*250/728 gives 337.
        height = width*250/728;
        // One LayoutParams instance is built here and shared by every row's cover; it only takes
        // effect if the cover's parent is a LinearLayout.
        layoutParams = new LinearLayout.LayoutParams(width,height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    }

    @Override
    protected void convert(BaseViewHolder holder, Article item) {
        holder.setText(R.id.tv_title,item.getTitle());
        holder.setText(R.id.tv_summary,item.getSummary());
        holder.setText(R.id.tv_time,item.getTime());
        holder.setText(R.id.tv_author_name,item.getAuthor());
        holder.setText(R.id.tv_reading_quantity,item.getPopular()+" 阅读");

        // An empty or null URL sets the placeholder directly, after cancelling a load still
        // pending for the earlier article of a recycled row, which would otherwise replace it.
        if (!TextUtils.isEmpty(item.getImage())){
            // The image is decoded to the precomputed width and height and then centre-cropped, so
            // it fills the cover box without distortion; the same drawable covers both loading and
            // failure.
            Picasso.with(context)
                    .load(item.getImage())
                    .resize(width,height)
                    .centerCrop()
                    .placeholder(R.drawable.p_loading_logo_728_250)
                    .error(R.drawable.p_loading_logo_728_250)
                    .into((ImageView) holder.getView(R.id.iv));
        }else{
            Picasso.with(context).cancelRequest((ImageView) holder.getView(R.id.iv));
            holder.setImageResource(R.id.iv,R.drawable.p_loading_logo_728_250);
        }
        holder.getView(R.id.iv).setLayoutParams(layoutParams);

        if (!TextUtils.isEmpty(item.getAvatar())){
            // The avatar is decoded to a 25dp square and cropped to fill it, with the default
            // avatar shown while loading and on error.
            Picasso.with(context).load(item.getAvatar())
                    .resize(DpAndPxUtil.dp2px(context,25),DpAndPxUtil.dp2px(context,25))
                    .centerCrop()
                    .placeholder(R.drawable.p_avatar)
                    .error(R.drawable.p_avatar)
                    .into((ImageView) holder.getView(R.id.iv_author_avatar));
        }else{
            Picasso.with(context).cancelRequest((ImageView) holder.getView(R.id.iv_author_avatar));
            holder.setImageResource(R.id.iv_author_avatar,R.drawable.p_avatar);
        }
    }
}
