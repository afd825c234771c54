// Stand-in for the AdMob SDK's entry point (ads are not rebuilt here).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
