/*
 * Binds Doctor entries to quick-adapter rows showing the name, department and title, skills,
 * consultation price and an avatar. The avatar comes from Picasso when a URL is present and from a
 * local drawable otherwise.
 */
package com.brilelio.zhiyi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.bean.Doctor;
import com.brilelio.zhiyi.util.DpAndPxUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DoctorListAdapter extends BaseMultiItemQuickAdapter<Doctor,BaseViewHolder>{

    private Context context;

    private RelativeLayout.LayoutParams layoutParams;
    public DoctorListAdapter(Context context, List<Doctor> datas) {
        super(datas);
        // Only view type 0 is registered, mapped to item_doctor_list.
        addItemType(0, R.layout.item_doctor_list);
        this.context = context;
        layoutParams = new RelativeLayout.LayoutParams(DpAndPxUtil.dp2px(context,100),DpAndPxUtil.dp2px(context,28.8f));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    @Override
    protected void convert(BaseViewHolder holder, Doctor item) {
        holder.setText(R.id.tv_name,item.getName());
        // Section and title are joined by three spaces into one TextView.
        holder.setText(R.id.tv_position_and_department,item.getSection()+"   "+item.getTitle());
        holder.setText(R.id.tv_skill,item.getSkills());
        // The price is followed by a fixed label in the same TextView.
        holder.setText(R.id.tv_price,item.getPrice()+"元咨询");

        if (!TextUtils.isEmpty(item.getAvatar())){
            // Loads the avatar as a 60dp square, cropped to fill, with the default avatar shown
            // while loading and on error.
            Picasso.with(context).load(item.getAvatar())
                    .resize(DpAndPxUtil.dp2px(context,60),DpAndPxUtil.dp2px(context,60))
                    .centerCrop()
                    .placeholder(R.drawable.p_avatar)
                    .error(R.drawable.p_avatar)
                    .into((ImageView) holder.getView(R.id.iv_avatar));
        }else{
            holder.setImageResource(R.id.iv_avatar,R.drawable.p_avatar);
        }
    }
}
