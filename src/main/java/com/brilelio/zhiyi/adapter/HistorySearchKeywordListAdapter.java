/*
 * Shows past search keywords, one TextView per row, in a quick adapter whose single registered
 * view type 0 uses item_history_search_keyword_list.
 */
package com.brilelio.zhiyi.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.bean.HistorySearchKeyword;

import java.util.List;

public class HistorySearchKeywordListAdapter extends BaseMultiItemQuickAdapter<HistorySearchKeyword,BaseViewHolder>{

    private Context context;

    public HistorySearchKeywordListAdapter(Context context, List<HistorySearchKeyword> datas) {
        super(datas);
        addItemType(0, R.layout.item_history_search_keyword_list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, HistorySearchKeyword item) {
        // Only the keyword text is bound; the row carries no other data.
        holder.setText(R.id.tv_keyword,item.getKeyword());
    }
}
