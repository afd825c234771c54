/*
 * Keeps MainActivity's static mVPNService in step with the bound OpenVPN service: it is set when
 * the service connects and cleared to null when it disconnects.
 */
package lorredor.vpn

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import de.blinkt.openvpn.core.OpenVPNService

class MainActivityServiceConnection constructor() : ServiceConnection {

    override fun onServiceConnected(className: ComponentName, service: IBinder) {
        // The cast throws ClassCastException for any other binder type.
        val binder = service as OpenVPNService.LocalBinder
        MainActivity.mVPNService = binder.service
    }

    override fun onServiceDisconnected(arg0: ComponentName) {
        MainActivity.mVPNService = null
    }

}
