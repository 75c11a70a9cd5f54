/*
 * Stands in for the dueeeke video player 2.x (com.dueeeke.videoplayer.player.AbstractPlayer).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.dueeeke.videoplayer.player;

/**
 * The engine an IjkVideoView plays through. The view calls initPlayer, setDataSource and
 * prepareAsync for each new playback, then start/pause, and release when done (a released player
 * may be initialised again); the player answers through its PlayerEventListener.
 *
 * The app names no player in its PlayerConfig: it constructs its player just before building the
 * config, so PlayerConfig.Builder.build() takes the player constructed last.
 */
public abstract class AbstractPlayer {

    private static AbstractPlayer sLastCreated;

    protected PlayerEventListener mPlayerEventListener;

    public interface PlayerEventListener {
        void onPrepared();

        void onError();

        void onCompletion();
    }

    public AbstractPlayer() {
        sLastCreated = this;
    }

    static AbstractPlayer takeLastCreated() {
        AbstractPlayer player = sLastCreated;
        sLastCreated = null;
        return player;
    }

    public void setPlayerEventListener(PlayerEventListener playerEventListener) {
        this.mPlayerEventListener = playerEventListener;
    }

    public abstract void initPlayer();

    public abstract void setDataSource(String path);

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void release();
}
