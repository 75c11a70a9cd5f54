/*
 * Binds a list of Video items to grid cells that show a watch count, title, description and cover
 * image. The image size is computed once in the constructor from the screen width, and every cell
 * shares it through one LayoutParams object. getView inflates a cell only when no recycled view is
 * offered, stores the looked-up child views in a ViewHolder kept as the view's tag, and then fills
 * them from the item at that position. The constructor casts context to Activity, so it must
 * receive an Activity.
 */
package com.brilelio.zhiyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.bean.Video;
import com.brilelio.zhiyi.util.DpAndPxUtil;
import com.brilelio.zhiyi.util.ScreenWidthAndHeightUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoListGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<Video> listVideos;
    private int width;
    private int height;
    private RelativeLayout.LayoutParams layoutParams;

    public VideoListGridViewAdapter(Context context, List<Video> listVideos) {
        this.context = context;
        this.listVideos = listVideos;
        // Screen width minus 35 dp, halved for two columns; for example, a 1080 px screen where 35
        // dp is 105 px gives (1080 - 105) / 2 = 487.
        width = (ScreenWidthAndHeightUtil.getScreenWidth((Activity) context) - DpAndPxUtil.dp2px(context, 16 * 2 + 3)) / 2;
        // Scales the same width by 183/325 with integer math evaluated left to right: 487 / 1 *
        // 183 = 89121, then / 325 = 274.
        height = (ScreenWidthAndHeightUtil.getScreenWidth((Activity) context) - DpAndPxUtil.dp2px(context, 16 * 2 + 3)) / 2 * 183 / 325;

        // Created once with the same size as width and height, then reused for every cell's image
        // view.
        layoutParams = new RelativeLayout.LayoutParams((ScreenWidthAndHeightUtil.getScreenWidth((Activity) context) - DpAndPxUtil.dp2px(context, 16 * 2 + 3)) / 2,
                (ScreenWidthAndHeightUtil.getScreenWidth((Activity) context) - DpAndPxUtil.dp2px(context, 16 * 2 + 3)) / 2 * 183 / 325);
    }

    @Override
    public int getCount() {
        return listVideos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Video, so callers must look the item up in the
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_list_gv, parent, false);
            holder.tv_watch_number = (TextView) convertView.findViewById(R.id.tv_watch_number);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Video video = listVideos.get(position);
        holder.tv_watch_number.setText(video.getPopular() + "人已观看");
        holder.tv_title.setText(video.getTitle());
        holder.tv_description.setText(video.getDescription());
        // An empty image URL skips Picasso and shows the placeholder, which also clears any image
        // left on a recycled view; a load still pending for that view is cancelled first.
        if (!TextUtils.isEmpty(video.getImage())) {
            Picasso.with(context).load(video.getImage())
                    .resize(width, height).centerCrop()
                    .placeholder(R.drawable.p_loading_logo_960_540)
                    .error(R.drawable.p_loading_logo_960_540)
                    .into(holder.iv);
        } else {
            Picasso.with(context).cancelRequest(holder.iv);
            holder.iv.setImageResource(R.drawable.p_loading_logo_960_540);
        }

        holder.iv.setLayoutParams(layoutParams);

        // mutate() gives this view its own drawable state, so the alpha change does not spread to
        // other views that use the same background resource.
        holder.tv_watch_number.getBackground().mutate().setAlpha(100);// 0~255透明度值

        return convertView;
    }

    class ViewHolder {
        private TextView tv_watch_number;
        private TextView tv_title;
        private TextView tv_description;
        private ImageView iv;
    }
}
