/*
 * Shows the user's installed, non-system apps in a four-column grid and lets them open one.
 * createView sizes the square cells from the screen width. It then reads the package list on a
 * background thread with getListInstalledApp and, on the UI thread, hides the progress bar and
 * hands the list to ListAppAdapter. The selection callback launches an installed package or sends
 * the user to its store page. getListPopularApp builds a fixed list that the same adapter can show
 * as tiles with remote icons.
 */
package lorredor.vpn

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import lorredor.vpn.utils.DeviceUtils
import lorredor.vpn.utils.LogUtils

import com.ath.easyvpn.R

class ListAppActivity : BaseActivity() {
    /**
     * Pixel width and height of each grid cell. It is null until createView runs and is read with
     * !! when the adapter is built, so it must be set before the loader thread starts.
     */
    var itemSize: Int? = null

    override fun createView() {
        // Takes the screen width minus six margins of the _5sdp dimension and splits it over
        // ITEM_PER_ROW columns; for example, a 1080 px screen with a 10 px margin gives (1080 -
        // 60) / 4 = 255 px per cell.
        itemSize = (DeviceUtils.getScreenWidth(this) - resources.getDimensionPixelOffset(R.dimen._5sdp) * 6) / ITEM_PER_ROW
        findViewById<ImageView>(R.id.bt_back).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.rv_list_app).layoutManager = GridLayoutManager(this, ITEM_PER_ROW)
        // Load the installed apps off the UI thread, then show them
        Thread {
            val listInstalledApp = getListInstalledApp()
            // Views may only be touched on the UI thread, so the adapter is created and attached
            // here once the background list is ready.
            runOnUiThread {
                findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                val adapter = ListAppAdapter(listInstalledApp, itemSize!!, packageManager)
                adapter.onAppSelect = object : ListAppAdapter.OnAppSelect {
                    override fun onAppSelect(appPackgeName: String) {
                        // Reached only from adapter tiles that delegate selection: an installed
                        // package is launched, and any other sends the user to the store instead.
                        if (checkPackageInstalled(appPackgeName)) {
                            val launchIntentForPackage = packageManager.getLaunchIntentForPackage(appPackgeName)
                            startActivity(launchIntentForPackage)
                        } else {
                            makeToast("You must install first")
                            DeviceUtils.openAppInStore(this@ListAppActivity, appPackgeName)
                        }
                    }

                }
                findViewById<RecyclerView>(R.id.rv_list_app).adapter = adapter
            }
        }.start()
    }

    /**
     * Returns every user-installed app except this one, wrapped as DeviceApp, with the
     * high-priority packages moved to the front.
     */
    fun getListInstalledApp(): List<DeviceApp> {
        val listInstalledApp: MutableList<ApplicationInfo> =
            packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        // Drop system packages and this app itself
        val iterator = listInstalledApp.iterator()
        while (iterator.hasNext()) {
            val app = iterator.next()
            if (isSystemPackage(app) || app.packageName == packageName) {
                iterator.remove()
            } else {
                LogUtils.d("getListInstalledApp:${app.packageName} - ${packageManager.getApplicationLabel(app)}")
            }
        }
        val listInAppDevice = ArrayList<DeviceApp>()
        listInstalledApp.forEach {
            // Each priority app is inserted at index 0, so these apps end up ahead of all others,
            // in reverse of the order the package manager returned them; for example, input A, B
            // (priority), C (priority) gives [A], then [B, A], then [C, B, A].
            if (listHighPiorityApp.contains(it.packageName)) {
                if (listInAppDevice.isEmpty())
                    listInAppDevice.add(DeviceApp(it, packageManager))
                else
                    listInAppDevice.add(0, DeviceApp(it, packageManager))
            } else
                listInAppDevice.add(DeviceApp(it, packageManager))
        }
        return listInAppDevice
    }

    fun isSystemPackage(applicationInfo: ApplicationInfo): Boolean {
        // The infix and binds tighter than !=, so this tests whether the FLAG_SYSTEM bit is set in
        // flags.
        return ApplicationInfo.FLAG_SYSTEM and applicationInfo.flags != 0
    }

    fun getDefaultBrowserPackage(): String {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
        val resolveInfo =
            packageManager.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
        return resolveInfo?.activityInfo?.packageName ?: ""
    }

    /**
     * Builds a fixed list of four TYPE_OTHER entries, each with a package name, a label and an
     * icon URL, regardless of what is installed.
     */
    fun getListPopularApp(): List<PopularApp> {
        val listApp = ArrayList<PopularApp>()
        getDefaultBrowserPackage()
        listApp.add(
            PopularApp(
                "com.facebook.katana",
                "Facebook",
                "https://lh3.googleusercontent.com/ZZPdzvlpK9r_Df9C3M7j1rNRi7hhHRvPhlklJ3lfi5jk86Jd1s0Y5wcQ1QgbVaAP5Q=s180-rw",
                type = PopularApp.TYPE_OTHER
            )
        )
        listApp.add(
            PopularApp(
                "com.google.android.youtube",
                "Youtube",
                "https://lh3.googleusercontent.com/Ned_Tu_ge6GgJZ_lIO_5mieIEmjDpq9kfgD05wapmvzcInvT4qQMxhxq_hEazf8ZsqA=s180-rw",
                type = PopularApp.TYPE_OTHER
            )
        )
        listApp.add(
            PopularApp(
                "com.skype.raider",
                "Skype",
                "https://lh3.googleusercontent.com/0O-79hEWydGkM_-QJnQIicQ0qfIfChtm9BFrURV8cLetDQwYt42o-r2jZrC_OuFgmpk4=s180-rw",
                type = PopularApp.TYPE_OTHER
            )
        )
        listApp.add(
            PopularApp(
                "com.android.chrome",
                "Google Chrome",
                "https://lh3.googleusercontent.com/nYhPnY2I-e9rpqnid9u9aAODz4C04OycEGxqHG5vxFnA35OGmLMrrUmhM9eaHKJ7liB-=s180-rw",
                type = PopularApp.TYPE_OTHER
            )
        )
        return listApp
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package; that exception is the
     * not-installed signal, and the returned info is ignored.
     */
    fun checkPackageInstalled(packageName: String): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_list_app
    }

    companion object {
        /**
         * Column count shared by the grid layout manager and the cell width calculation.
         */
        val ITEM_PER_ROW = 4
        /**
         * Packages that getListInstalledApp moves to the front of the grid when they are
         * installed.
         */
        val listHighPiorityApp = listOf(
            "com.skype.raider",
            "com.facebook.katana",
            "com.google.android.youtube",
            "com.facebook.orca",
            "com.viber.voip",
            "com.google.android.gm",
            "com.whatsapp"
        )
    }
}
