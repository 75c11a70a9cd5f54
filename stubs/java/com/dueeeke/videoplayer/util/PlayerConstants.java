/*
 * Stands in for the dueeeke video player 2.x (com.dueeeke.videoplayer.util.PlayerConstants).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.dueeeke.videoplayer.util;

public class PlayerConstants {
    /**
     * Whether to play on mobile data without asking. The app sets it true and asks by itself (in its
     * controller's PlayListener.onStart); IjkVideoView never asks.
     */
    public static boolean IS_PLAY_ON_MOBILE_NETWORK = false;
}
