/*
 * Pairs a tag string with a list of Video items; neither reference can be replaced after
 * construction, though the contents of the list can still change.
 */
package com.brilelio.zhiyi.bean;

import java.util.List;

/**
 * 视频分类：标签、是否有更多、该分类下的视频列表
 */
public class VideoCategory {

    private String tag;
    private List<Video> listVideos;

    public VideoCategory(String tag, String more, List<Video> listVideos) {
        this.tag = tag;
        this.listVideos = listVideos;
    }

    public String getTag() {
        return tag;
    }

    /**
     * 返回构造时传入的同一个列表，adapter和事件处理都直接修改它
     */
    public List<Video> getListVideos() {
        return listVideos;
    }
}
