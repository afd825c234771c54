/*
 * Asks the user to confirm cancelling the VPN connection and reports the choice to the caller. The
 * activity binds to OpenVPNService in onResume and unbinds in onPause, so mVPNService is set only
 * while the binding is live. On confirmation it marks the profile disconnected, stops the VPN
 * through the service's management when that is available, and returns RESULT_OK. When it was
 * started to switch countries, that result also carries the requested country. Cancelling or
 * dismissing finishes without setting a result, which leaves the default RESULT_CANCELED.
 */
package lorredor.vpn

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import lorredor.vpn.utils.LogUtils

import com.ath.easyvpn.R
import com.google.gson.Gson
import com.renveto.easyvpnfree.model.Country

import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager

class DisconnectActivity : AppCompatActivity(), DialogInterface.OnClickListener,
    DialogInterface.OnCancelListener {
    var mVPNService: OpenVPNService? = null
    var isBindedService = false
    var inBackground = true

    private var toConnectOtherCountry = false
    private var countryToConnect: Country? = null

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast works only because the service returns its local binder in the same
            // process.
            val binder = service as OpenVPNService.LocalBinder
            mVPNService = binder.service
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mVPNService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are optional. Without them, the positive button returns a plain RESULT_OK.
        if (intent.extras != null) {
            toConnectOtherCountry =
                intent.extras!!.getBoolean("KEY_DISCONNECT_TO_CONNECT_TO_OTHER_COUNTRY", false)
            countryToConnect =
                intent.extras!!.getParcelable<Country>("KEY_COUNTRY_TO_CONNECT")
            LogUtils.d("countryToConnect = ${Gson().toJson(countryToConnect)}")
        }
    }

    private var disconnectDialog: AlertDialog? = null

    fun showDisconnectDialog() {
        // Resuming with the dialog still open keeps that one instead of stacking another.
        if (disconnectDialog?.isShowing == true) return
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.title_cancel)
        builder.setMessage(R.string.cancel_connection_query)
        builder.setNegativeButton(android.R.string.cancel, this)
        builder.setPositiveButton(R.string.cancel_connection, this)
        builder.setOnCancelListener(this)
        disconnectDialog = builder.show()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ProfileManager.setConntectedVpnProfileDisconnected(this)
            // If the binding has not delivered the service yet, or no management is active, the
            // stop call is skipped. The profile is still marked disconnected, and RESULT_OK is
            // still returned.
            if (mVPNService != null && mVPNService!!.management != null) {
                LogUtils.d("stopVpnPrepare")
                mVPNService!!.management.stopVPN(false)
            }
            if (toConnectOtherCountry) {
                val intent = Intent()
                // The country goes back under the same key it arrived with, so the caller can
                // start the new connection.
                intent.putExtra("KEY_COUNTRY_TO_CONNECT", countryToConnect)
                setResult(RESULT_OK, intent)
            } else setResult(RESULT_OK)
        }
        // Both buttons finish the activity; only the positive one sets a result first.
        finish()
    }

    override fun onCancel(dialog: DialogInterface) {
        finish()
    }

    override fun onPause() {
        super.onPause()
        inBackground = true
        // The flag guards unbindService, which throws if the service is not currently bound.
        if (isBindedService) {
            isBindedService = false
            unbindService(mConnection)
        }
    }

    override fun onResume() {
        super.onResume()
        val intent = Intent(this, OpenVPNService::class.java)
        intent.action = "de.blinkt.openvpn.START_SERVICE"
        // BIND_AUTO_CREATE starts the service if it is not running. bindService returns false when
        // binding fails, and the flag records that.
        isBindedService = bindService(intent, mConnection, BIND_AUTO_CREATE)
        showDisconnectDialog()
    }
}
