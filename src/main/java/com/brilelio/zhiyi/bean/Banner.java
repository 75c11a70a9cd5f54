/*
 * Immutable holder of three strings for one carousel slide, set once by the constructor and
 * returned unchanged by the getters.
 */
package com.brilelio.zhiyi.bean;

/**
 * 首页轮播图
 */
public class Banner {

    private String type;
    private String image;
    private String target;

    public Banner(String type, String image, String target) {
        this.type = type;
        this.image = image;
        this.target = target;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getTarget() {
        return target;
    }
}
