/*
 * Stands in for the dueeeke video player 2.x (com.dueeeke.videoplayer.controller.BaseVideoController).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * The overlay an IjkVideoView shows over the video: built from getLayoutId(), told each change
 * of play state (IjkVideoView.STATE_*), and driving the view through mMediaPlayer.
 */
public abstract class BaseVideoController extends FrameLayout {

    protected MediaPlayerControl mMediaPlayer;

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this);
        }
    }

    protected abstract int getLayoutId();

    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        this.mMediaPlayer = mediaPlayer;
    }

    public void setPlayState(int playState) {
    }
}
