/*
 * Supplies Department names to an AdapterView using the view-holder pattern. A row is inflated
 * only when no recycled view is offered, and its TextView is cached in the row's tag so later
 * binds skip findViewById. Every name gets the same fixed size, centred in its RelativeLayout
 * parent.
 */
package com.brilelio.zhiyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.bean.Department;
import com.brilelio.zhiyi.util.DpAndPxUtil;

import java.util.List;

/**
 * 科室列表的adapter
 */

public class DepartmentListAdapter extends BaseAdapter{

    private Context context;
    private List<Department> listDepartments;
    private RelativeLayout.LayoutParams layoutParams;
    public DepartmentListAdapter(Context context, List<Department> listDepartments) {
        this.context = context;
        this.listDepartments = listDepartments;
        // The size is 100 x 28.8 dp; this one instance is built once and shared by every row.
        layoutParams = new RelativeLayout.LayoutParams(DpAndPxUtil.dp2px(context,100),DpAndPxUtil.dp2px(context,28.8f));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    @Override
    public int getCount() {
        // The held list is read directly, so it must be non-null, and its current size is the row
        // count.
        return listDepartments.size();
    }

    @Override
    public Object getItem(int item) {
        // Returns the position itself, not the Department at that position.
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
            view = LayoutInflater.from(context).inflate(R.layout.item_department_list,parent,false);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        }else{
            // A recycled row carries the holder that was set when it was inflated.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        Department department = listDepartments.get(position);
        holder.tv_name.setText(department.getName());
        holder.tv_name.setLayoutParams(layoutParams);
        return view;
    }

    class ViewHolder{
        private TextView tv_name;
    }
}
