/*
 * Supplies Navigation entries to an AdapterView, each row showing a title and an image fetched
 * with Picasso. Rows are reused through a ViewHolder stored in the view's tag, so child views are
 * looked up only when a row is inflated.
 */
package com.brilelio.zhiyi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.bean.Navigation;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 知识导航列表的adapter
 */

public class NavigationListAdapter extends BaseAdapter{

    private Context context;
    private List<Navigation> listNavigations;

    public NavigationListAdapter(Context context, List<Navigation> listNavigations) {
        this.context = context;
        this.listNavigations = listNavigations;
    }

    @Override
    public int getCount() {
        // The row count follows the held list's current size.
        return listNavigations.size();
    }

    @Override
    public Object getItem(int item) {
        // Returns the position rather than the Navigation item.
        return item;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;
        if (convertView==null){
            holder = new ViewHolder();
            // The row is inflated against the parent so it gets layout params, but it is not
            // attached, as an AdapterView requires.
            view = LayoutInflater.from(context).inflate(R.layout.item_navigation_list,parent,false);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.iv = (ImageView) view.findViewById(R.id.iv);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        Navigation navigation = listNavigations.get(position);
        holder.tv_title.setText(navigation.getTitle());
        if (!TextUtils.isEmpty(navigation.getImage())){
            // The image is loaded at its natural size, with no placeholder.
            Picasso.with(context).load(navigation.getImage()).into(holder.iv);
        }else{
            // When there is no image URL the picture is cleared, so a reused row keeps nothing
            // from an earlier item.
            holder.iv.setImageDrawable(null);
        }
        return view;
    }

    class ViewHolder{
        private TextView tv_title;
        private ImageView iv;
    }
}
