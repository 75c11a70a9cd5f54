/*
 * Draws a cover image, title, favorite toggle and one start/pause text over the video, and drives
 * playback from taps. setPlayState is called with each new state; it stores the state in
 * playState, updates the texts and the cover, and raises onError when the error state is entered.
 * onClick reads playState to choose pause, resume, nothing, or a new start that the listener has
 * approved, while show and hide toggle the button.
 */
package com.brilelio.zhiyi.player;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelio.zhiyi.R;
import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.IjkVideoView;

/**
 * 视频控制器：封面图、标题、收藏、居中的播放/暂停按钮。
 * 开始一次新的播放前先问 PlayListener.onStart()，返回 true 才播放；播放出错时回调 onError()。
 */
public class MyStandardVideoController extends BaseVideoController implements View.OnClickListener {

    /** 播放时按钮显示多久后自动隐藏 */
    private static final int HIDE_DELAY = 3000;

    private ImageView thumb;
    private TextView tv_title;
    private TextView tv_favorite;
    private TextView tv_start;

    /**
     * May stay null; in that case a new play starts without asking, and taps on favorite do
     * nothing.
     */
    private PlayListener listener;
    /**
     * Last state passed to setPlayState; it starts as idle, so the first tap on the button goes
     * through the listener check.
     */
    private int playState = IjkVideoView.STATE_IDLE;

    public interface PlayListener {
        /** 用户点播放时调用，返回 true 才开始播放 */
        boolean onStart();

        void onFavorite();

        void onError();
    }

    /**
     * Posted by show and removed by both setPlayState and show, so at most one hide is pending at
     * any time.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MyStandardVideoController(Context context) {
        super(context);
        thumb = (ImageView) findViewById(R.id.controller_thumb);
        tv_title = (TextView) findViewById(R.id.controller_title);
        tv_favorite = (TextView) findViewById(R.id.controller_favorite);
        tv_start = (TextView) findViewById(R.id.controller_start);
        tv_start.setOnClickListener(this);
        tv_favorite.setOnClickListener(this);
        // Registers the controller itself as well, so taps away from the two buttons reach the
        // last branch of onClick and toggle the button.
        setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_my_standard_video_controller;
    }

    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    public ImageView getThumb() {
        return thumb;
    }

    /**
     * Updates the selected state, label and text color together; it only changes the display and
     * does not call the listener.
     */
    public void setFavoriteSelect(boolean select) {
        tv_favorite.setSelected(select);
        tv_favorite.setText(select ? "已收藏" : "收藏");
        tv_favorite.setTextColor(select ? 0xFFFFC107 : 0xFFFFFFFF);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_start) {
            switch (playState) {
                case IjkVideoView.STATE_PLAYING:
                    mMediaPlayer.pause();
                    break;
                case IjkVideoView.STATE_PAUSED:
                case IjkVideoView.STATE_PREPARED:
                    mMediaPlayer.start();
                    break;
                case IjkVideoView.STATE_PREPARING:
                    break;
                // Example: after playback completes, playState matches none of the cases above, so
                // the tap asks listener.onStart(); a false return leaves both the state and the
                // label unchanged.
                default:
                    // 新的一次播放，先让调用方检查
                    if (listener == null || listener.onStart()) {
                        mMediaPlayer.start();
                    }
                    break;
            }
        } else if (v == tv_favorite) {
            if (listener != null) {
                listener.onFavorite();
            }
        } else if (tv_start.getVisibility() == VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void setPlayState(int state) {
        // The previous state is kept so that onError fires only on the change into the error
        // state, not on repeated error reports.
        int oldState = playState;
        playState = state;
        if (mMediaPlayer != null) {
            tv_title.setText(mMediaPlayer.getTitle());
        }
        // Clears any pending hide first, so a timer started while playing cannot hide the button
        // after a pause or an error.
        removeCallbacks(hideTask);
        switch (state) {
            case IjkVideoView.STATE_PREPARING:
                thumb.setVisibility(VISIBLE);
                tv_start.setText("加载中");
                tv_start.setVisibility(VISIBLE);
                break;
            case IjkVideoView.STATE_PREPARED:
            case IjkVideoView.STATE_PLAYING:
                thumb.setVisibility(GONE);
                tv_start.setText("暂停");
                show();
                break;
            case IjkVideoView.STATE_PAUSED:
                thumb.setVisibility(GONE);
                tv_start.setText("播放");
                tv_start.setVisibility(VISIBLE);
                break;
            default:
                // 空闲、播放完成、出错：显示封面，可重新播放
                thumb.setVisibility(VISIBLE);
                tv_start.setText("播放");
                tv_start.setVisibility(VISIBLE);
                break;
        }
        // Example: playing followed by error calls onError once; a second error report finds
        // oldState already set to error and is skipped.
        if (state == IjkVideoView.STATE_ERROR && oldState != IjkVideoView.STATE_ERROR && listener != null) {
            listener.onError();
        }
    }

    /** 显示播放按钮；正在播放时过一会儿自动隐藏 */
    public void show() {
        tv_start.setVisibility(VISIBLE);
        removeCallbacks(hideTask);
        // Removing before reposting restarts the 3000 ms countdown on every call.
        if (playState == IjkVideoView.STATE_PLAYING || playState == IjkVideoView.STATE_PREPARED) {
            postDelayed(hideTask, HIDE_DELAY);
        }
    }

    /** 只在播放时隐藏播放按钮，其它状态按钮要一直可点 */
    public void hide() {
        if (playState == IjkVideoView.STATE_PLAYING || playState == IjkVideoView.STATE_PREPARED) {
            tv_start.setVisibility(GONE);
        }
    }
}
