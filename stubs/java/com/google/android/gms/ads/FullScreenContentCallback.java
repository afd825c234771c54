// Stand-in for AdMob's full-screen ad callback (ads are not rebuilt here).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
