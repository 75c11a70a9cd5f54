/*
 * Stands in for Walle (com.meituan.android.walle.ChannelInfo).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.meituan.android.walle;

/**
 * The channel an APK was packed for.
 */
public class ChannelInfo {

    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
