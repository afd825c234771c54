/*
 * Drives the main screen through connecting and disconnecting: GO, the country list, the
 * disconnect dialog, the connection watchdog and a profile that fails to load. Each request
 * MainActivity starts for a result is answered by hand with receiveResult. The test either builds
 * the requested activity and forwards what it set, or passes a prepared Intent, so the test
 * controls when each result arrives.
 */
package lorredor.vpn

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.ath.easyvpn.R
import lorredor.vpn.custom.MenuFont
import com.renveto.easyvpnfree.model.Country
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus
import de.blinkt.openvpn.core.VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED
import de.blinkt.openvpn.core.VpnStatus.ConnectionStatus.LEVEL_START
import de.blinkt.openvpn.core.VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ConnectTest : AppTest() {
    /**
     * Labels a GO pick may show; any of them is accepted because the pick is random.
     */
    private val served = setOf("United States", "Canada", "United Kingdom", "France")

    @Test
    fun goConnectsToAPickableServer() {
        val main = mainScreen().get()
        connect(main)
        assertTrue(VpnStatus.isVPNActive())
        val country = text(main, R.id.tv_ip_info)
        assertTrue(country, country in served)
        // only VIP and super-VIP servers with an address are picked
        assertTrue(main.findViewById<MenuFont>(R.id.tv_ip).text.startsWith("203.0.113."))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun goWithoutServersSaysSo() {
        val main = mainScreen().get()
        db.clearListServer()
        keepStoredData()
        click(main, R.id.bt_connect)
        waitUntil { ShadowToast.getTextOfLatestToast() == "No server found" }
    }

    @Test
    fun watchdogSwitchesServerInTheChosenCountry() {
        // Each status broadcast appends the level VpnStatus holds at that moment, which records
        // the sequence of states the watchdog drives.
        val levels = ArrayList<VpnStatus.ConnectionStatus>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                levels.add(VpnStatus.mLastLevel)
            }
        }, IntentFilter(VpnStatus.ACTION_VPN_STATUS))
        // a tunnel slower than the watchdog
        VPNLaunchHelper.STEP_MILLIS = 60_000
        val controller = mainScreen()
        val main = controller.get()
        openCountry(main, Country("France", "FR", 999999999L))
        grantConsent(main)
        // Up to 60 s, because the watchdog waits its switching period before dropping the first
        // attempt; the second LEVEL_START marks the retry.
        waitUntil(60) { levels.count { it == LEVEL_START } == 2 }
        // Consent, a start, a drop to not connected, then a fresh start. The label still names
        // France, so the new server came from the chosen country.
        assertEquals(listOf(LEVEL_WAITING_FOR_USER_INPUT, LEVEL_START, LEVEL_NOTCONNECTED, LEVEL_START), levels)
        assertEquals("Connecting to France", text(main, R.id.tv_ip_info))
    }

    /** The country list answers with this country. */
    private fun openCountry(main: MainActivity, country: Country) {
        click(main, R.id.btnCountry)
        // Taking the request removes it from the queue, and the reply reuses its intent so
        // MainActivity matches it to its request; no list activity is built.
        val asked = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("country", country))
    }

    /** Confirms (or cancels) the disconnect dialog that GO/STOP opens, and hands its result back. */
    private fun answerDisconnect(main: MainActivity, button: Int): Activity {
        val asked = shadowOf(main).nextStartedActivityForResult
        // The helper fails if main asked for anything other than DisconnectActivity.
        assertEquals(DisconnectActivity::class.java.name, asked.intent.component!!.className)
        val disconnect = Robolectric.buildActivity(DisconnectActivity::class.java, asked.intent).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Idling lets the button's handler set the result and finish before the result is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(disconnect.isFinishing)
        val result = shadowOf(disconnect)
        shadowOf(main).receiveResult(asked.intent, result.resultCode, result.resultIntent)
        return disconnect
    }

    @Test
    fun stopAsksThenDisconnects() {
        val controller = mainScreen()
        val main = controller.get()
        connect(main)
        click(main, R.id.bt_connect)
        // Pausing before the answer and resuming after it follows the real order, where
        // DisconnectActivity covers the main screen.
        controller.pause()
        answerDisconnect(main, DialogInterface.BUTTON_POSITIVE)
        controller.resume()
        waitUntil { text(main, R.id.bt_connect) == "GO" }
        assertTrue(VpnStatus.isVPNDisconnected())
        waitUntil { text(main, R.id.tv_ip_info) == "United States" }
    }

    @Test
    fun cancelledDisconnectChangesNothing() {
        val main = mainScreen().get()
        connect(main)
        click(main, R.id.bt_connect)
        val disconnect = answerDisconnect(main, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(disconnect).resultCode)
        assertTrue(VpnStatus.isVPNActive())
        assertEquals("STOP", text(main, R.id.bt_connect))
    }

    /** Presses Country and opens the list that the app asks for; returns it and its dialog's view. */
    private fun countryList(main: MainActivity): Pair<ListCountryActivity, android.view.View> {
        click(main, R.id.btnCountry)
        val asked = shadowOf(main).nextStartedActivityForResult
        val list = Robolectric.buildActivity(ListCountryActivity::class.java, asked.intent).setup().get()
        // The dialog's view exists only after its fragment transaction runs on the looper;
        // "countries" is the tag ListCountryActivity shows it under.
        waitUntil { list.supportFragmentManager.findFragmentByTag("countries")?.view != null }
        return Pair(list, list.supportFragmentManager.findFragmentByTag("countries")!!.requireView())
    }

    @Test
    fun chosenCountryIsConnected() {
        val main = mainScreen().get()
        val (list, dialog) = countryList(main)
        val rows = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_list_country)
        waitUntil { rows.childCount > 0 }
        // super-VIP countries first, starred
        val first = rows.getChildAt(0)
        assertEquals("United Kingdom", first.findViewById<android.widget.TextView>(R.id.item).text.toString())
        assertEquals(android.view.View.VISIBLE, first.findViewById<android.view.View>(R.id.iv_star).visibility)
        first.performClick()
        assertTrue(list.isFinishing)
        shadowOf(main).receiveResult(list.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        grantConsent(main)
        waitUntil { text(main, R.id.bt_connect) == "STOP" }
        assertEquals("United Kingdom", text(main, R.id.tv_ip_info))
    }

    @Test
    fun closingTheCountryListWithoutAChoiceCancels() {
        val (list, dialog) = countryList(mainScreen().get())
        // Closing destroys the dialog, which finishes the list without setting a result, so the
        // code stays RESULT_CANCELED.
        dialog.findViewById<android.view.View>(R.id.cancel).performClick()
        waitUntil { list.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).resultCode)
    }

    @Test
    fun chosenCountryWhileConnectedGoesThroughDisconnect() {
        val main = mainScreen().get()
        connect(main)
        openCountry(main, Country("Canada", "CA", 999999999L))
        answerDisconnect(main, DialogInterface.BUTTON_POSITIVE)
        // Waiting for both conditions shows that the reconnect after the disconnect went to
        // Canada.
        waitUntil { text(main, R.id.bt_connect) == "STOP" && text(main, R.id.tv_ip_info) == "Canada" }
    }

    @Test
    fun emptyCountryListAsksToWait() {
        val main = mainScreen().get()
        db.clearListCountry()
        click(main, R.id.btnCountry)
        // With no stored countries, the button only toasts and starts no list.
        assertEquals("Loading list country, please wait", ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(main).peekNextStartedActivityForResult() != null)
    }

    @Test
    fun configThatDoesNotParseShowsTheProfileError() {
        val main = mainScreen().get()
        db.clearListServer()
        // The only server is a VIP row with an address, so GO picks it; the toast shows that its
        // config fails to load as a profile.
        db.saveServerVip(org.json.JSONObject(mapOf("CountryLong" to "France", "CountryShort" to "FR",
            "Operator" to "192.0.2.1", "OpenVPN_ConfigData_Base64" to "bm90IGEgY29uZmln")))
        keepStoredData()
        click(main, R.id.bt_connect)
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.server_error_loading_profile) }
        assertFalse(VpnStatus.isVPNConnecting())
    }
}
