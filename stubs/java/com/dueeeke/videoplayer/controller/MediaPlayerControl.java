/*
 * Stands in for the dueeeke video player 2.x (com.dueeeke.videoplayer.controller.MediaPlayerControl).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.dueeeke.videoplayer.controller;

/**
 * What a controller may ask of the video view it is set on.
 */
public interface MediaPlayerControl {
    void start();

    void pause();

    boolean isPlaying();

    String getTitle();
}
