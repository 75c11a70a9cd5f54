/*
 * Wraps a single past search keyword so it can sit in a multi-type adapter list; the keyword is
 * fixed once the object is constructed.
 */
package com.brilelio.zhiyi.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 历史搜索关键词
 */
public class HistorySearchKeyword implements MultiItemEntity {

    private String keyword;

    public HistorySearchKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public int getItemType() {
        // 对应adapter中唯一注册的条目类型0
        return 0;
    }
}
