/*
 * Renders MedicineProperty key/value pairs in an AdapterView, one TextView per row. Each row's
 * text is the key in corner brackets, then a space and the value. The text is then recoloured with
 * two foreground spans so the bracketed key and the value appear in different colours.
 */
package com.brilelio.zhiyi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.bean.MedicineProperty;

import java.util.List;

/**
 * 中药属性的adapter
 */

public class MedicinePropertyListAdapter extends BaseAdapter{

    private Context context;
    private List<MedicineProperty> listMedicinePropertys;

    public MedicinePropertyListAdapter(Context context, List<MedicineProperty> listMedicinePropertys) {
        this.context = context;
        this.listMedicinePropertys = listMedicinePropertys;
    }

    @Override
    public int getCount() {
        return listMedicinePropertys.size();
    }

    @Override
    public Object getItem(int position) {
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
        if (convertView==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_medicine_property_list,parent,false);
            holder.tv = (TextView) view.findViewById(R.id.tv);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        MedicineProperty medicineProperty = listMedicinePropertys.get(position);
        // For key "性味" and value "甘", the text is "【性味】 甘", which is 6 characters long.
        holder.tv.setText("【"+medicineProperty.getKey()+"】 "+medicineProperty.getValue());

        // Copies the plain text just set, so that spans can be laid over it.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(holder.tv.getText().toString());
        ForegroundColorSpan keyColorSpan = new ForegroundColorSpan(Color.parseColor("#9d9d9d"));
        ForegroundColorSpan valueColorSpan = new ForegroundColorSpan(Color.parseColor("#090909"));
        // The key span runs from 0 to 2 plus the key length, which covers both brackets: 0 to 4 in
        // the example.
        spannableStringBuilder.setSpan(keyColorSpan,0,2+medicineProperty.getKey().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The value span starts right after the closing bracket and ends at the current text
        // length, so it covers the space and the value: 4 to 6 in the example.
        spannableStringBuilder.setSpan(valueColorSpan,2+medicineProperty.getKey().length(),holder.tv.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Setting the spanned copy replaces the plain text set above.
        holder.tv.setText(spannableStringBuilder);
        return view;
    }

    class ViewHolder{
        private TextView tv;
    }
}
