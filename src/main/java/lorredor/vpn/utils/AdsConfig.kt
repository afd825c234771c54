/*
 * Holds the ad settings, with each network's entry looked up by its key.
 */
package lorredor.vpn.utils

import java.util.HashMap

data class AdsConfig(var adsNetworkUse: String, var priorityServer: String, var adsNetwork: HashMap<String, AdsNetwork>? = null) {
    
    fun getAdmob(): AdsNetwork? {
        return adsNetwork?.get("admob")
    }
    
}
