/*
 * Stands in for the dueeeke video player 2.x (com.dueeeke.videoplayer.player.PlayerConfig).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.dueeeke.videoplayer.player;

/**
 * Settings of an IjkVideoView. No renderer is built here and the view never takes audio focus,
 * so usingSurfaceView and disableAudioFocus change nothing.
 */
public class PlayerConfig {

    AbstractPlayer mAbstractPlayer;

    PlayerConfig() {
    }

    public static class Builder {
        private final PlayerConfig target = new PlayerConfig();

        public Builder usingSurfaceView() {
            return this;
        }

        public Builder disableAudioFocus() {
            return this;
        }

        /** The config plays through the player the app constructed last (see AbstractPlayer). */
        public PlayerConfig build() {
            target.mAbstractPlayer = AbstractPlayer.takeLastCreated();
            return target;
        }
    }
}
