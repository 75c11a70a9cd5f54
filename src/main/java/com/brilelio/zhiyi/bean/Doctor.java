/*
 * Immutable doctor record for list display: name, avatar, title, section, price and skills, all
 * strings set once in the constructor. price is kept as text, so no numeric check or formatting
 * happens here.
 */
package com.brilelio.zhiyi.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 医生
 */
public class Doctor implements MultiItemEntity {

    private String name;
    private String avatar;
    private String title;
    private String section;
    private String price;
    private String skills;

    /**
     * Values are stored exactly as passed, so null or empty strings reach the getters unchanged.
     */
    public Doctor(String id, String name, String sex, String avatar, String title, String section, String hospital, String profile, String price, String skills) {
        this.name = name;
        this.avatar = avatar;
        this.title = title;
        this.section = section;
        this.price = price;
        this.skills = skills;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getSection() {
        return section;
    }

    public String getPrice() {
        return price;
    }

    public String getSkills() {
        return skills;
    }

    @Override
    public int getItemType() {
        // 对应adapter中唯一注册的条目类型0
        return 0;
    }
}
