/*
 * Shows hot search keywords in a quick adapter whose only registered view type, 0, uses
 * item_hot_search_keyword_list.
 */
package com.brilelio.zhiyi.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.bean.HotSearchKeyword;

import java.util.List;

public class HotSearchKeywordListAdapter extends BaseMultiItemQuickAdapter<HotSearchKeyword,BaseViewHolder>{

    private Context context;

    public HotSearchKeywordListAdapter(Context context, List<HotSearchKeyword> datas) {
        super(datas);
        addItemType(0, R.layout.item_hot_search_keyword_list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, HotSearchKeyword item) {
        // Each bind sets only the keyword text.
        holder.setText(R.id.tv_keyword,item.getKeyword());
    }
}
