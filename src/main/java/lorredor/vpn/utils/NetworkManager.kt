package lorredor.vpn.utils

import com.github.kittinunf.fuel.httpGet
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.renveto.easyvpnfree.App

class NetworkManager {

    companion object {
        /**
         * Returns a new instance on every call, not a single shared one.
         */
        fun shared() = NetworkManager()
    }

    fun getAdsConfig(handler: ((adsConfig: AdsConfig?) -> Unit)) {
        "https://pastebin.com/raw/zszFS8as".httpGet().responseString { _, _, result ->
            val (data, error) = result
            if (error == null) {
                val adsConfig = try {
                    Gson().fromJson(data, AdsConfig::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                }
                // A null result, as Gson gives for an empty body or one that is not this JSON,
                // leaves the previous App.adsConfig in place.
                if (adsConfig != null) {
                    App.adsConfig = adsConfig
                }
                handler.invoke(adsConfig)
            } else {
                handler.invoke(null)
            }
        }
    }
}
