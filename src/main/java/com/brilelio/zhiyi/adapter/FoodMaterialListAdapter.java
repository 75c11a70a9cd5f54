/*
 * Feeds FoodMaterial entries to an AdapterView, each row showing a name, an effect text and an
 * icon. Rows are recycled through a ViewHolder cached in the view's tag. The icon is fetched with
 * Picasso at its natural size, with no resize or placeholder.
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
import com.brilelio.zhiyi.bean.FoodMaterial;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 食材列表的adapter
 */

public class FoodMaterialListAdapter extends BaseAdapter{

    private Context context;
    private List<FoodMaterial> listFoodMaterials;

    public FoodMaterialListAdapter(Context context, List<FoodMaterial> listFoodMaterials) {
        this.context = context;
        this.listFoodMaterials = listFoodMaterials;
    }

    @Override
    public int getCount() {
        // The row count is the size of the list passed in, read on each call.
        return listFoodMaterials.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the FoodMaterial at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;
        // A row is inflated only when there is no view to reuse, and its three child views are
        // looked up once here.
        if (convertView==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_food_material_list,parent,false);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_effect = (TextView) view.findViewById(R.id.tv_effect);
            holder.iv = (ImageView) view.findViewById(R.id.iv);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        FoodMaterial foodMaterial = listFoodMaterials.get(position);
        holder.tv_name.setText(foodMaterial.getName());
        holder.tv_effect.setText(foodMaterial.getEffect());

        // An empty or null icon URL clears the image, so a reused row does not keep the icon set
        // for its previous item.
        if (!TextUtils.isEmpty(foodMaterial.getIcon())){
            Picasso.with(context).load(foodMaterial.getIcon()).into(holder.iv);
        }else{
            holder.iv.setImageDrawable(null);
        }
        return view;
    }

    class ViewHolder{
        private TextView tv_name;
        private TextView tv_effect;
        private ImageView iv;
    }
}
