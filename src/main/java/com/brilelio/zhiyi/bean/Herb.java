/*
 * Immutable herb record holding id, name, pinyin and icon strings, set once by the constructor. It
 * implements MultiItemEntity so it can be shown by a multi-type adapter, and its getters return
 * the stored values unchanged.
 */
package com.brilelio.zhiyi.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 中药
 */
public class Herb implements MultiItemEntity {

    private String id;
    private String name;
    private String pinyin;
    private String icon;

    public Herb(String id, String name, String effect, String pinyin, String icon, String cover) {
        this.id = id;
        this.name = name;
        this.pinyin = pinyin;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int getItemType() {
        // 对应adapter中唯一注册的条目类型0
        return 0;
    }
}
