/*
 * Adapts the platform MediaPlayer to AbstractPlayer. initPlayer creates the MediaPlayer and routes
 * its prepared, error and completion events to mPlayerEventListener, and the other methods forward
 * to it. initPlayer must be called before setDataSource, prepareAsync, start and pause. After
 * release, initPlayer is needed again before the player can play.
 */
package com.brilelio.zhiyi.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.dueeeke.videoplayer.player.AbstractPlayer;

/**
 * 基于系统 MediaPlayer 的播放器。构造后，接着建的 PlayerConfig 就经由它播放。
 */
public class AndroidMediaPlayer extends AbstractPlayer {

    private Context mAppContext;
    private MediaPlayer mMediaPlayer;

    /**
     * Keeps the application context, so the player does not hold on to the context that was passed
     * in.
     */
    public AndroidMediaPlayer(Context context) {
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void initPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPlayerEventListener.onPrepared();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                mPlayerEventListener.onError();
                return true;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayerEventListener.onCompletion();
            }
        });
    }

    @Override
    public void setDataSource(String path) {
        // Any failure to set the source is reported as an error event instead of being thrown to
        // the caller.
        try {
            mMediaPlayer.setDataSource(mAppContext, Uri.parse(path));
        } catch (Exception e) {
            // 地址无效或无法打开
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void prepareAsync() {
        try {
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void release() {
        // The null check together with the reset makes a second release call do nothing.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
