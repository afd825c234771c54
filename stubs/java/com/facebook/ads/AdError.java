// Stand-in for Audience Network's ad error (ads are not rebuilt here).
package com.facebook.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }
}
