/*
 * Immutable record of one viewed item: content id, content type, time, title and image, all
 * strings set once by the constructor. time is kept exactly as given, so any formatting for
 * display happens elsewhere. It has the same five fields as Collection.
 */
package com.brilelio.zhiyi.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 历史记录
 */
public class History implements MultiItemEntity {

    private String contentId;
    private String contentType;
    private String time;
    private String title;
    private String image;

    public History(String contentId, String contentType, String time, String title, String image) {
        this.contentId = contentId;
        this.contentType = contentType;
        this.time = time;
        this.title = title;
        this.image = image;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int getItemType() {
        // 对应adapter中唯一注册的条目类型0
        return 0;
    }
}
