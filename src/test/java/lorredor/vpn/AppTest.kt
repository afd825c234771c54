package lorredor.vpn

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import com.renveto.easyvpnfree.App
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.VpnStatus
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Boots the app as Android would: the process's statics fresh, the VPN engine's service created
 * and bound to whoever binds it, and the main looper run while the app's own threads work.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun freshProcess() {
        BaseActivity.dbHelper = null
        BaseActivity.connectedServer = null
        BaseActivity.dataAllFailCount = 0
        MainActivity.mVPNService = null
        VpnStatus.mLastLevel = VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED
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

    /** Starts the launcher activity and follows the app to its main screen. */
    fun launch(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
    }

    fun <T : Activity> resumed(controller: ActivityController<T>): T = controller.setup().get()
}
