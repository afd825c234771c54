/*
 * Sets up process-wide state when the application starts. It stores itself in a static field, gets
 * the Firebase Analytics instance and parses a built-in JSON ad configuration with Gson into the
 * static adsConfig. Other code reads these through getInstance, getFirebaseAnalytics and the
 * public field, each of which is null until onCreate has run.
 */
package com.renveto.easyvpnfree;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import lorredor.vpn.utils.AdsConfig;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

public class App extends MultiDexApplication {
    /**
     * Shared ad settings for the whole process, assigned only in onCreate.
     */
    public static AdsConfig adsConfig;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void attachBaseContext(Context newBase) {
        // MultiDexApplication installs multidex support in attachBaseContext, so this super call
        // must stay if the method is overridden further.
        super.attachBaseContext(newBase);
    }

    private static App instance;

    private static final String PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";
    private static final String PROPERTY_ID_PRO = "YOUR_ANALYTICS_PROPERTY_ID_PRO";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Gson fills AdsConfig fields by matching key names and by default ignores keys the class
        // lacks; adsNetworkUse names one of the three blocks under adsNetwork.
        adsConfig = new Gson().fromJson("{\n" +
                "    \"showAds\": true,\n" +
                "    \"adsNetworkUse\": \"admob\",\n" +
                "    \"priorityServer\": \"super-vip\",\n" +
                "    \"adsNetwork\": {\n" +
                "        \"richadx\": {\n" +
                "            \"appId\": \"\",\n" +
                "            \"IdInterAds\": \"YOUR_RICHADX_INTER_AD_UNIT_ID\",\n" +
                "            \"IdLargeBannerAds\": \"YOUR_RICHADX_LARGE_BANNER_AD_UNIT_ID\",\n" +
                "            \"IdSmallBannerAds\": \"YOUR_RICHADX_SMALL_BANNER_AD_UNIT_ID\"\n" +
                "        },\n" +
                "        \"netlink\": {\n" +
                "            \"appId\": \"\",\n" +
                "            \"IdInterAds\": \"YOUR_NETLINK_INTER_AD_UNIT_ID\",\n" +
                "            \"IdLargeBannerAds\": \"YOUR_NETLINK_LARGE_BANNER_AD_UNIT_ID\",\n" +
                "            \"IdSmallBannerAds\": \"YOUR_NETLINK_SMALL_BANNER_AD_UNIT_ID\"\n" +
                "        },\n" +
                "        \"admob\": {\n" +
                "            \"appId\": \"YOUR_ADMOB_APP_ID\",\n" +
                "            \"IdInterAds\": \"YOUR_ADMOB_INTER_AD_UNIT_ID\",\n" +
                "            \"IdLargeBannerAds\": \"YOUR_ADMOB_LARGE_BANNER_AD_UNIT_ID\",\n" +
                "            \"IdSmallBannerAds\": \"YOUR_ADMOB_SMALL_BANNER_AD_UNIT_ID\"\n" +
                "        }\n" +
                "    }\n" +
                "}", AdsConfig.class);
    }

    /**
     * Returns null if called before onCreate.
     */
    public static App getInstance() {
        return instance;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }
}
