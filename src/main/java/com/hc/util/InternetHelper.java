package com.hc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state as the app reads it.
 */
public class InternetHelper {

    /** No connected network. */
    public static final int NET_NONE = 0;
    /** Connected over Wi-Fi, or another network that is not mobile data (e.g. Ethernet). */
    public static final int NET_WIFI = 1;
    /** Connected over mobile data, where large downloads ask first. */
    public static final int NET_MOBILE = 2;

    /**
     * @return 0 without a connected network, 1 on Wi-Fi (or any other non-mobile network), 2 on
     * mobile data
     */
    public static int getNetState(Context context) {
        if (context == null) {
            return NET_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NET_NONE;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return NET_MOBILE;
            default:
                return NET_WIFI;
        }
    }
}
