/*
 * Robolectric tests that build the app's screens, click their views and check the result: the
 * fragment shown, the intents started, the toasts, the dialogs and the stored preferences. install
 * puts fake packages into the shadow package manager for the app-list test.
 * shadowOf(activity).nextStartedActivity hands out started intents one at a time, oldest first, so
 * a test that clicks several views checks each intent right after its click.
 */
package lorredor.vpn

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.view.View
import android.view.animation.ScaleAnimation
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ath.easyvpn.R
import com.renveto.easyvpnfree.util.TotalTraffic
import lorredor.vpn.custom.AnimButton
import lorredor.vpn.custom.MenuFont
import lorredor.vpn.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ScreensTest : AppTest() {
    @Test
    fun faqShowsItsFragmentAndBackCloses() {
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // by the time it is looked up.
        val faq = Robolectric.buildActivity(FAQActivity::class.java).setup().get()
        assertTrue(faq.supportFragmentManager.findFragmentById(R.id.frameLayout) is FaqFragment)
        faq.findViewById<View>(R.id.backBtn).performClick()
        assertTrue(faq.isFinishing)
    }

    /**
     * Registers a package in the shadow package manager. With system set it gets FLAG_SYSTEM, and
     * with launcher set it also gets a MAIN/LAUNCHER activity, so the app can find something to
     * open.
     */
    private fun install(packageName: String, system: Boolean = false, launcher: Boolean = true) {
        val info = PackageInfo()
        info.packageName = packageName
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = packageName
        info.applicationInfo!!.flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        shadowOf(app.packageManager).installPackage(info)
        if (launcher) {
            val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName)
            shadowOf(app.packageManager).addResolveInfoForIntent(main, android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { this.packageName = packageName; name = "$packageName.Main" }
            })
        }
    }

    @Test
    fun appsListsUserAppsPriorityFirstAndLaunchesThem() {
        install("org.example.notes")
        install("org.example.system", system = true)
        install("com.whatsapp")
        install("org.example.service", launcher = false)
        val apps = Robolectric.buildActivity(ListAppActivity::class.java).setup().get()
        val grid = apps.findViewById<RecyclerView>(R.id.rv_list_app)
        // The grid fills only after the app has loaded its list, so the test waits for it. Three
        // rows means the system package was left out.
        waitUntil { grid.adapter != null && grid.childCount == 3 }
        assertEquals(4, (grid.layoutManager as GridLayoutManager).spanCount)
        val packages = (grid.adapter as ListAppAdapter).listApplicationInfo.map { (it as DeviceApp).applicationInfo.packageName }
        // com.whatsapp comes first even though it was installed after notes, and the service with
        // no launcher activity is still listed.
        assertEquals(listOf("com.whatsapp", "org.example.notes", "org.example.service"), packages)
        grid.getChildAt(1).performClick()
        assertEquals("org.example.notes", shadowOf(apps).nextStartedActivity.`package`)
        // The service has no launcher activity, so clicking it shows this toast instead of
        // starting anything.
        grid.getChildAt(2).performClick()
        assertEquals("Sorry, can't open this app *_*", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun popularAppGoneFromTheDeviceNeitherCrashesNorLaunches() {
        val apps = Robolectric.buildActivity(ListAppActivity::class.java).setup().get()
        // The popular app's package was never installed, so binding and clicking its row must
        // start no activity.
        val adapter = ListPopularAppAdapter(listOf(PopularApp("org.example.gone", "Gone", "", PopularApp.TYPE_LOCAL)), 100, apps.packageManager)
        // The grid serves only as the parent the row is inflated against.
        val holder = adapter.onCreateViewHolder(apps.findViewById(R.id.rv_list_app), 0)
        adapter.onBindViewHolder(holder, 0)
        holder.itemView.performClick()
        assertNull(shadowOf(apps).nextStartedActivity)
    }

    @Test
    fun pulsingButtonStartsAndStops() {
        val button = AnimButton(app)
        button.beginAnim()
        assertTrue(button.animation is ScaleAnimation)
        button.endAnim()
        assertFalse(button.isScaling)
    }

    @Test
    fun settingsOpenEachTarget() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.bt_more_app).performClick()
        assertEquals("market://dev?id=YOUR_DEVELOPER_ID", shadowOf(settings).nextStartedActivity.dataString)
        settings.findViewById<View>(R.id.bt_rate_feedback).performClick()
        assertEquals("market://details?id=com.ath.easyvpn", shadowOf(settings).nextStartedActivity.dataString)
        settings.findViewById<View>(R.id.bt_faq).performClick()
        assertEquals(FAQActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // bt_ios opens a share dialog. The chooser intent from its neutral button appears only
        // after the main looper has been idled, which is why the looper runs before the intent is
        // read.
        settings.findViewById<View>(R.id.bt_ios).performClick()
        val share = ShadowDialog.getLatestDialog() as AlertDialog
        share.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        settings.findViewById<View>(R.id.bt_back).performClick()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun connectivityCheckToastsTheState() {
        Robolectric.buildActivity(TestActivity::class.java).setup()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Connected" }
        // With no active network, a new TestActivity reports the opposite state.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        Robolectric.buildActivity(TestActivity::class.java).setup()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Not connected" }
    }

    @Test
    fun pausingStoresTheTrafficTotals() {
        // The totals live in TotalTraffic's static fields, and pausing SettingActivity must copy
        // them into APP_PREF. The 0 default makes the check fail if a key is missing.
        TotalTraffic.inTotal = 2048
        TotalTraffic.outTotal = 512
        Robolectric.buildActivity(SettingActivity::class.java).setup().pause()
        val pref = app.getSharedPreferences(PreferenceUtils.APP_PREF, 0)
        assertEquals(2048L, pref.getLong(TotalTraffic.KEY_DOWNLOAD_ALL, 0))
        assertEquals(512L, pref.getLong(TotalTraffic.KEY_UPLOAD_ALL, 0))
    }
}
