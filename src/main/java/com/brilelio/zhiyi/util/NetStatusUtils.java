/*
 * Reports the active network as wifi, cellular or none using ConnectivityManager's active
 * NetworkInfo. isNetValid is true whenever an active network is reported.
 */
package com.brilelio.zhiyi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStatusUtils {
    public static final int STATUS_WIFI = 1;//wifi网络
    public static final int STATUS_CELLUAR = 2;//移动网络
    public static final int STATUS_UNKNOWN = 3;//未连接网络

    public static boolean isNetValid(Context context) {
        return getNetStatus(context) != STATUS_UNKNOWN;
    }

    /**
     * Get the network status
     */
    public static int getNetStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network both give STATUS_UNKNOWN.
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int nType = networkInfo.getType();
                if (nType == ConnectivityManager.TYPE_MOBILE) {
                    return STATUS_CELLUAR;
                } else if (nType == ConnectivityManager.TYPE_WIFI) {
                    return STATUS_WIFI;
                } else {//以太网、VPN、蓝牙共享等其他网络：按是否计流量归为移动网络或wifi
                    // Other network types are classed by metering, e.g. unmetered Ethernet gives
                    // STATUS_WIFI and a metered tether gives STATUS_CELLUAR.
                    return manager.isActiveNetworkMetered() ? STATUS_CELLUAR : STATUS_WIFI;
                }
            }
        }
        return STATUS_UNKNOWN;
    }

}
