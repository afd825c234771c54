/*
 * Checks what MainActivity does by itself: the first fetch and storage of the server list, the
 * device location shown and cached, the offline message, the update prompt, ad requests and the
 * menu drawer's targets. The update prompt comes from remote config or from the saved version.
 * Remote config is read from a properties file named by a system property; one test sets it, and
 * the @After method clears it so it does not leak into later tests.
 */
package lorredor.vpn

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.ath.easyvpn.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import lorredor.vpn.custom.MenuFont
import lorredor.vpn.utils.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class MainScreenTest : AppTest() {
    @After
    fun noRemoteConfig() {
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
    }

    @Test
    fun emptyCountryTableFetchesAndStoresTheServerList() {
        mainScreen()
        assertEquals(SERVED_COUNTRIES, db.countryCount())
        // vpn 2, backupVpn 1, vipVPN 2 of 3 (JP is left out), superVipVpn 3
        assertEquals(8L, db.serverCount())
        assertEquals(listOf("GB", "US", "FR"), db.listCountrySuperVip.map { it.countryCode })
        // A successful fetch records its time, which later decides whether GO fetches again.
        assertNotEquals(0L, PreferenceUtils.getLastUpdate(app))
    }

    @Test
    fun showsWhereTheDeviceIsAndCachesIt() {
        val main = mainScreen().get()
        // The location label is set separately from the fetch, so the test waits for it.
        waitUntil { text(main, R.id.tv_ip_info) == "United States" }
        assertEquals("127.0.0.1", main.findViewById<MenuFont>(R.id.tv_ip).text.toString())
        assertEquals(R.drawable.us, shadowOf(main.findViewById<ImageView>(R.id.ivFlag).drawable).createdFromResId)
        assertEquals("US", PreferenceUtils.getCurrentCountryShort(app))
    }

    @Test
    fun offlineSaysSo() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // No active network. The activity is built directly because mainScreen would wait for a
        // fetch that cannot happen.
        shadowOf(cm).setActiveNetworkInfo(null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Not connected to internet", text(main, R.id.tv_ip_info))
    }

    @Test
    fun newerRemoteVersionPromptsAnUpdate() {
        val config = File.createTempFile("remote", ".properties")
        // 1.2.0 prompts, and the fetched value is saved for later runs.
        config.writeText("version=1.2.0\n")
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, config.path)
        mainScreen()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals("New version available", dialogTitle())
        assertEquals("1.2.0", PreferenceUtils.getLastVersion(app))
    }

    private fun dialogTitle() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()

    @Test
    fun failedFetchUsesTheSavedVersion() {
        // With no remote config file the fetch fails, and this stored version is compared instead.
        PreferenceUtils.saveLastVersion(app, "1.1.2")
        mainScreen()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals("New version available", dialogTitle())
    }

    @Test
    fun adsAreRequestedAndNeverFill() {
        val main = mainScreen().get()
        // The banner is created after setup, so the test waits for it; popup stays null and
        // popupFB never loads.
        waitUntil { main.bannerLarge != null }
        assertEquals("ca-app-pub-0000000000000000/0000000002", main.bannerLarge!!.adUnitId)
        assertNull(main.popup)
        assertFalse(main.popupFB!!.isAdLoaded)
    }

    @Test
    fun menuDrawerOpensEachTarget() {
        val main = mainScreen().get()
        click(main, R.id.btnSetting)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer slides on the frames that Android draws: drawn here by hand.
        waitUntil { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.END) }
        // Each menu item maps to what identifies its target: the chooser action, a URI for store
        // and web links, or an activity class name.
        val expected = mapOf(
            R.id.mn_share to Intent.ACTION_CHOOSER,
            R.id.mn_feedback to "market://details?id=com.ath.easyvpn",
            R.id.mn_more to "market://dev?id=YOUR_DEVELOPER_ID",
            R.id.mn_policy to "http://policy.example/privacy-policy.html",
            R.id.mn_faq to FAQActivity::class.java.name,
            R.id.mn_ip to "http://ip-api.com/",
            R.id.bt_setting to SettingActivity::class.java.name
        )
        for ((id, target) in expected) {
            main.findViewById<View>(id).performClick()
            val started = shadowOf(main).nextStartedActivity
            // Passes if the target equals the started intent's action, data or component,
            // whichever that item sets.
            assertTrue(target, target in listOf(started.action, started.dataString, started.component?.className))
        }
        // Back closes the open drawer instead of finishing the activity.
        main.onBackPressed()
        waitUntil { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.END) }
        assertFalse(main.isFinishing)
    }
}
