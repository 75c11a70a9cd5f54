/*
 * Holds one article record as plain strings, all supplied through the constructor. Only popular,
 * isLike and isZan have setters, so those three are the only values that can change after
 * creation, and the rest stay fixed for the life of the object.
 */
package com.brilelio.zhiyi.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 文章
 */
public class Article implements MultiItemEntity {

    private String id;
    private String title;
    private String image;
    private String summary;
    private String avatar;
    private String author;
    private String popular;
    private String url;
    private String time;
    private String isLike;
    private String isZan;
    private String comments;

    /**
     * All twelve parameters are strings, so passing two of them in the wrong order still compiles
     * and shows up only as swapped text; the order here matches the field order.
     */
    public Article(String id, String title, String image, String summary, String avatar, String author, String popular, String url, String time, String isLike, String isZan, String comments) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.summary = summary;
        this.avatar = avatar;
        this.author = author;
        this.popular = popular;
        this.url = url;
        this.time = time;
        this.isLike = isLike;
        this.isZan = isZan;
        this.comments = comments;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getSummary() {
        return summary;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAuthor() {
        return author;
    }

    public String getPopular() {
        return popular;
    }

    /**
     * Accepts any string, including null; nothing here parses it as a number.
     */
    public void setPopular(String popular) {
        this.popular = popular;
    }

    public String getUrl() {
        return url;
    }

    public String getTime() {
        return time;
    }

    public String getIsLike() {
        return isLike;
    }

    /**
     * isLike holds a string flag, and the class does not limit which values it may take.
     */
    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getIsZan() {
        return isZan;
    }

    public void setIsZan(String isZan) {
        this.isZan = isZan;
    }

    /**
     * Prints every field, including comments, with each value in quotes; a null field prints as
     * null inside the quotes.
     */
    @Override
    public String toString() {
        return "Article{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", summary='" + summary + '\'' +
                ", avatar='" + avatar + '\'' +
                ", author='" + author + '\'' +
                ", popular='" + popular + '\'' +
                ", url='" + url + '\'' +
                ", time='" + time + '\'' +
                ", isLike='" + isLike + '\'' +
                ", isZan='" + isZan + '\'' +
                ", comments='" + comments + '\'' +
                '}';
    }

    @Override
    public int getItemType() {
        // 对应adapter中唯一注册的条目类型0
        return 0;
    }
}
