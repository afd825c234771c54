// Stand-in for Audience Network's ad (ads are not rebuilt here).
package com.facebook.ads;

public interface Ad {
}
