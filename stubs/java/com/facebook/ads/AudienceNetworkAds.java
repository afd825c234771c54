// Stand-in for the Audience Network SDK's entry point (ads are not rebuilt here).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
