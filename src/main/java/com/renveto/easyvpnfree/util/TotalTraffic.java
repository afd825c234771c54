package com.renveto.easyvpnfree.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renveto.easyvpnfree.App;

import lorredor.vpn.utils.PreferenceUtils;

/**
 * The traffic totals of all sessions, kept in the app's preferences; saveTotal writes the totals
 * held here back to them.
 */
public class TotalTraffic {

    public static final String KEY_DOWNLOAD_ALL = "download_all";
    public static final String KEY_UPLOAD_ALL = "upload_all";

    public static long inTotal = preferences().getLong(KEY_DOWNLOAD_ALL, 0);
    public static long outTotal = preferences().getLong(KEY_UPLOAD_ALL, 0);

    private static SharedPreferences preferences() {
        return App.getInstance().getSharedPreferences(PreferenceUtils.INSTANCE.getAPP_PREF(), Context.MODE_PRIVATE);
    }

    public static void saveTotal() {
        preferences().edit().putLong(KEY_DOWNLOAD_ALL, inTotal).putLong(KEY_UPLOAD_ALL, outTotal).apply();
    }
}
