/*
 * Immutable holder for one home-page navigation entry: type, title, image and target strings, each
 * set once by the constructor and returned unchanged. The class gives no meaning to type or
 * target.
 */
package com.brilelio.zhiyi.bean;

/**
 * 首页导航
 */
public class Navigation {

    private String type;
    private String title;
    private String image;
    private String target;

    public Navigation(String type, String title, String image, String target) {
        this.type = type;
        this.title = title;
        this.image = image;
        this.target = target;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getTarget() {
        return target;
    }
}
