/*
 * Video record for list display whose id, image, title and description are fixed at construction.
 * popular is the only field with a setter, so it is the one value that can be updated in place
 * without building a new object.
 */
package com.brilelio.zhiyi.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 视频
 */
public class Video implements MultiItemEntity {

    private String id;
    private String image;
    private String title;
    private String description;
    private String popular;

    public Video(String id, String image, String title, String description, String popular) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.description = description;
        this.popular = popular;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPopular() {
        return popular;
    }

    /**
     * Accepts any string, including null; no numeric parsing happens here.
     */
    public void setPopular(String popular) {
        this.popular = popular;
    }

    @Override
    public int getItemType() {
        // 对应adapter中唯一注册的条目类型0
        return 0;
    }
}
