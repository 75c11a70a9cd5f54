/*
 * Wraps one popular search keyword as an adapter item; the string is stored and returned
 * unchanged, with no trimming or null check.
 */
package com.brilelio.zhiyi.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 热门搜索关键词
 */
public class HotSearchKeyword implements MultiItemEntity {

    private String keyword;

    public HotSearchKeyword(String keyword) {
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
