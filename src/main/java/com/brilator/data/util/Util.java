/*
 * Maps the stored language code to a database table name and an image path, and reports the
 * current network connection as an int code. Language 1 selects the _cn variants, 2 the _ru
 * variants, and any other value, including the unset default -1, the base names.
 */
package com.brilator.data.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {
    /**
     * Return codes of getOnlineType; since these fields are private, callers compare against the
     * plain numbers 0, 1, 2 and 6.
     */
    private static int NETWORK_WIFI = 1;
    private static int NETWORK_MOBILE = 2;
    private static int NETWORK_MOBILE4G = 6;
    private static int NETWORK_NOT_AVAILABLE = 0;

    public static int getLang(HymnSharedPreferences pref) {
        return pref.getLANGUAGE();
    }

    public static String getTableName(int lang) {

        String tablenamekr = "hymnmusic";
        String tablenamecn = "hymnmusic_cn";
        String tablenameru = "hymnmusic_ru";

        if (lang == 1) {
            return tablenamecn;
        } else if (lang == 2) {
            return tablenameru;
        } else {
            return tablenamekr;
        }
    }

    public static String getImageUrl(int lang) {

        String imageUrlkr = "/img/";
        String imageUrlcn = "/img_cn/";
        String imageUrlru = "/img_ru/";


        if (lang == 1) {
            return imageUrlcn;
        } else if (lang == 2) {
            return imageUrlru;
        } else {
            return imageUrlkr;
        }
    }

    /**
     * Checks Wi-Fi first, then mobile, then WiMAX, returning the first whose state is connected or
     * connecting. With Wi-Fi and mobile both up it returns 1. If none match it returns 0.
     */
    public static int getOnlineType(Context context) {

        try {
            ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                return NETWORK_WIFI;
            }
            NetworkInfo.State mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                return NETWORK_MOBILE;
            }
            NetworkInfo.State mobile4g = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).getState();
            if (mobile4g== NetworkInfo.State.CONNECTED || mobile4g== NetworkInfo.State.CONNECTING) {
                return NETWORK_MOBILE4G;
            }
        } catch (NullPointerException e) {
            // a missing network type yields no NetworkInfo
            return NETWORK_NOT_AVAILABLE;
        }
        return NETWORK_NOT_AVAILABLE;

    }


}
