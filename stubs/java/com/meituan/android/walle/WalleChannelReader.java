/*
 * Stands in for Walle (com.meituan.android.walle.WalleChannelReader).
 * A small replacement written for this project, with only the members the app uses.
 */
package com.meituan.android.walle;

import android.content.Context;

/**
 * Reads the channel written into the APK's signing block. The app installed here is packed with
 * no channel, so there is none to read.
 */
public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    /** The APK's channel, or null when it carries none (always, here). */
    public static ChannelInfo getChannelInfo(Context context) {
        return null;
    }
}
