package lorredor.vpn

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import com.ath.easyvpn.R
import com.renveto.easyvpnfree.App
import com.renveto.easyvpnfree.database.DBHelper
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus
import java.time.Duration
import lorredor.vpn.custom.BoldFont
import lorredor.vpn.utils.DateTimeUtils
import lorredor.vpn.utils.PreferenceUtils
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowVpnService

/**
 * Boots the app as Android would: the process's statics fresh, the VPN engine's service created
 * and bound to whoever binds it, and the main looper run while the app's own threads work.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App
    val db: DBHelper get() = BaseActivity.dbHelper!!

    @Before
    fun freshProcess() {
        BaseActivity.dbHelper = null
        BaseActivity.connectedServer = null
        BaseActivity.dataAllFailCount = 0
        MainActivity.mVPNService = null
        VpnStatus.mLastLevel = VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED
        VPNLaunchHelper.STEP_MILLIS = 500
        val service = Robolectric.buildService(OpenVPNService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, OpenVPNService::class.java),
            service.onBind(Intent(OpenVPNService.START_SERVICE))
        )
    }

    /** Runs the main looper, its clock 100 ms a step, letting the app's threads and the network work, until done() holds. */
    fun waitUntil(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** The main screen, once its first server-list fetch has stored the served countries. */
    fun mainScreen(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { db.countryCount() == SERVED_COUNTRIES && !controller.get().isLoadingData }
        return controller
    }

    /** The stored data counts as fresh, so GO connects from it without fetching the list again. */
    fun keepStoredData() = PreferenceUtils.saveLastUpdate(app, DateTimeUtils.currentTimeToGMT())

    fun text(activity: MainActivity, id: Int): String = activity.findViewById<BoldFont>(id).text.toString()

    fun click(activity: MainActivity, id: Int) = activity.findViewById<View>(id).performClick()

    /** Presses GO and grants the VPN consent when asked; returns once the tunnel is up. */
    fun connect(main: MainActivity) {
        click(main, R.id.bt_connect)
        grantConsent(main)
        waitUntil { text(main, R.id.bt_connect) == "STOP" }
    }

    fun grantConsent(main: MainActivity) {
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        val consent = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(consent.intent, android.app.Activity.RESULT_OK, null)
        ShadowVpnService.setPrepareResult(null)
    }

    companion object {
        /** The countries of stubs/server/full_data_v2.json. */
        const val SERVED_COUNTRIES = 7L
    }
}
