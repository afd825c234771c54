/*
 * Holds one ad network's identifiers: an app id plus three ad-unit ids.
 */
package lorredor.vpn.utils

data class AdsNetwork(var appId: String, var IdInterAds: String, var IdLargeBannerAds: String, var IdSmallBannerAds: String)
