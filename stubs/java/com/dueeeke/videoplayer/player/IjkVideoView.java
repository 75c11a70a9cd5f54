/*
 * Stands in for the dueeeke video player 2.x (com.dueeeke.videoplayer.player.IjkVideoView).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.MediaPlayerControl;

/**
 * A video view: shows its controller and hands the url to the player named by its PlayerConfig.
 * No picture renderer is rebuilt here; the player plays the stream.
 */
public class IjkVideoView extends FrameLayout implements MediaPlayerControl, AbstractPlayer.PlayerEventListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    protected AbstractPlayer mMediaPlayer;
    protected BaseVideoController mVideoController;
    protected PlayerConfig mPlayerConfig = new PlayerConfig();
    protected String mCurrentUrl;
    protected String mCurrentTitle = "";
    protected int mCurrentPlayState = STATE_IDLE;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setPlayerConfig(PlayerConfig playerConfig) {
        this.mPlayerConfig = playerConfig;
    }

    /** Used by the next start() from the idle, error or completed state. */
    public void setUrl(String url) {
        this.mCurrentUrl = url;
    }

    public void setTitle(String title) {
        this.mCurrentTitle = title == null ? "" : title;
        if (mVideoController != null) {
            mVideoController.setPlayState(mCurrentPlayState);
        }
    }

    @Override
    public String getTitle() {
        return mCurrentTitle;
    }

    public void setVideoController(BaseVideoController controller) {
        removeView(mVideoController);
        mVideoController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setPlayState(mCurrentPlayState);
        }
    }

    /**
     * Resumes a paused playback, or begins a new one with the current url.
     */
    @Override
    public void start() {
        switch (mCurrentPlayState) {
            case STATE_PREPARED:
            case STATE_PAUSED:
                mMediaPlayer.start();
                setPlayState(STATE_PLAYING);
                return;
            case STATE_PREPARING:
            case STATE_PLAYING:
                return;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = mPlayerConfig.mAbstractPlayer;
        setPlayState(STATE_PREPARING);
        if (mMediaPlayer == null || TextUtils.isEmpty(mCurrentUrl)) {
            setPlayState(STATE_ERROR);
            return;
        }
        mMediaPlayer.setPlayerEventListener(this);
        mMediaPlayer.initPlayer();
        mMediaPlayer.setDataSource(mCurrentUrl);
        // setDataSource may already have reported an error
        if (mCurrentPlayState == STATE_PREPARING) {
            mMediaPlayer.prepareAsync();
        }
    }

    @Override
    public void pause() {
        if (mCurrentPlayState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (mCurrentPlayState == STATE_PAUSED) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        setPlayState(STATE_IDLE);
    }

    @Override
    public boolean isPlaying() {
        return mCurrentPlayState == STATE_PLAYING;
    }

    /** There is no full screen here, so back is never used up by the player. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPrepared() {
        setPlayState(STATE_PREPARED);
        start();
    }

    @Override
    public void onError() {
        setPlayState(STATE_ERROR);
    }

    @Override
    public void onCompletion() {
        setPlayState(STATE_PLAYBACK_COMPLETED);
    }

    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        setKeepScreenOn(playState == STATE_PLAYING);
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
    }
}
