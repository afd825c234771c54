/*
 * A shared base for the app's screens. onCreate sets full-screen flags for the splash screen,
 * inflates the subclass layout, calls createView, creates the process-wide DBHelper if needed and
 * records the screen size. Server lookups, toasts, analytics events and the share dialog are
 * helpers that subclasses call. The companion object holds state that every subclass sees.
 * saveLocalBackupToDB reads a bundled JSON server list on a worker thread and writes it and a
 * fixed country list into the database once.
 */
package lorredor.vpn

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import lorredor.vpn.utils.DeviceUtils
import lorredor.vpn.utils.LogUtils

import com.google.firebase.analytics.FirebaseAnalytics
import com.renveto.easyvpnfree.App
import com.renveto.easyvpnfree.database.DBHelper
import com.renveto.easyvpnfree.model.Country
import com.renveto.easyvpnfree.model.Server
import com.renveto.easyvpnfree.util.TotalTraffic

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

import org.json.JSONArray
import org.json.JSONObject

/**
 * Subclasses supply getLayoutId and createView; onCreate sets the layout first, so createView can
 * find views.
 */
abstract class BaseActivity : AppCompatActivity() {

    protected var localeCountries: Map<String, String>? = null
    /**
     * Set from DeviceUtils in onCreate; they stay 0 until onCreate has run.
     */
    protected var widthWindow = 0
    protected var heightWindow = 0
    protected var hideCurrentConnection = false

    protected var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * These fields live for the whole process and are shared by all subclasses, so one screen's
     * changes are visible to every other screen.
     */
    companion object {
        var connectedServer: Server? = null
        var dbHelper: DBHelper? = null
        val listCountryExist: MutableList<String> = ArrayList()
        var dataAllFailCount = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        if (this is SplashActivity) {
            // Splash screen: no title bar, full screen
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        // The layout is set before createView, so findViewById works there. createView also runs
        // before dbHelper is created, so on the very first screen of the process dbHelper is still
        // null inside createView.
        setContentView(getLayoutId())
        firebaseAnalytics = App.getInstance().firebaseAnalytics
        createView()
        // Only the first activity creates the helper, using its own context; later activities
        // reuse that instance.
        if (dbHelper == null) {
            dbHelper = DBHelper(this@BaseActivity)
        }

        widthWindow = DeviceUtils.getScreenWidth(this)
        heightWindow = DeviceUtils.getScreenHeight(this)
    }

    override fun onPause() {
        super.onPause()
        // Saves the traffic totals each time any screen pauses.
        TotalTraffic.saveTotal()
    }

    protected fun ipInfoResult() {
    }

    val randomServer: Server?
        get() {
            // If dbHelper is null, the safe call yields null and the null branch below logs it.
            val server = dbHelper?.randomServer
            if (server == null) {
                LogUtils.d("RANDOM SERVER SELECTED: NULL")
            }
            if (server != null) {
                LogUtils.d("RANDOM SERVER SELECTED: ${server.ip} - ${server.countryLong}")
            }
            return server
        }

    fun getRandomServerFromCountry(country: Country): Server? {
        val server = dbHelper?.getRandomServerFromCountry(country)
        if (server == null) {
            LogUtils.d("RANDOM SERVER SELECTED: NULL")
        }
        if (server != null) {
            LogUtils.d("RANDOM SERVER SELECTED: ${server.ip} - ${server.countryLong}")
        }
        return server
    }

    fun makeToast(msg: String?) {
        // A null message is shown as the literal text "null" rather than failing.
        Toast.makeText(this, msg ?: "null", Toast.LENGTH_LONG).show()
    }

    fun makeToast(msgId: Int) {
        makeToast(getString(msgId))
    }

    fun showDialogShareApp() {
        AlertDialog.Builder(this)
            .setTitle("Share app")
            .setMessage("Do you want to share android os iOS version?")
            .setPositiveButton("Android") { dialog: DialogInterface?, which: Int ->
                DeviceUtils.shareLink(
                    this,
                    "https://play.google.com/store/apps/details?id=" + packageName
                )
            }
            .setNegativeButton("iOS") { dialog: DialogInterface?, which: Int ->
                DeviceUtils.shareLink(
                    this,
                    "https://play.google.com/store/apps/details?id=com.flappybird.tapping"
                )
            }
            .setNeutralButton("Both") { dialog: DialogInterface?, which: Int ->
                DeviceUtils.shareLink(
                    this,
                    "https://play.google.com/store/apps/details?id=com.flappybird.tapping"
                )
            }
            .show()
    }

    fun showFAQ() {
        startActivity(Intent(this, FAQActivity::class.java))
    }

    fun logEvent(action: String) {
        // If analytics was not obtained, the event is silently dropped.
        firebaseAnalytics?.logEvent(action, Bundle())
    }

    fun logEvent(action: String, bundle: Bundle) {
        firebaseAnalytics?.logEvent(action, bundle)
    }

    abstract fun getLayoutId(): Int
    abstract fun createView()

    // Saves the bundled server backup from assets into the local database
    fun saveLocalBackupToDB() {
        // Runs off the main thread so reading the asset and writing to the database do not block
        // the UI.
        Thread {
            // If a backup is already stored, nothing is read or written, so repeated calls write
            // the data only once.
            if (dbHelper?.checkDBHasLocalBackup() == true) return@Thread

            val timeStart = System.currentTimeMillis()
            val serverJSONArray: JSONArray = getFileFromAssets("serverbackup.json")
            for (i in 0 until serverJSONArray.length()) {
                // optJSONObject returns null for any entry that is not a JSON object, and that
                // null is passed to the database call as it is.
                dbHelper?.saveServerLocalBackup(serverJSONArray.optJSONObject(i))
            }
            // The countries are saved after all servers, using the fixed five-entry list below.
            dbHelper?.saveListCountry(buildListLocalBackupCountry())

            val tempInfo = "TimeToSaveLocalBackupToDB: " +
                    (System.currentTimeMillis() - timeStart) / 1000.0f
            LogUtils.d("ListServerLocalBackupSize:" + serverJSONArray.length())
            LogUtils.d(tempInfo)
        }.start()
    }

    private fun buildJSONObjectCountry(countryName: String, countryCode: String): JSONObject {
        val result = JSONObject()
        result.put("name", countryName)
        result.put("code", countryCode)
        return result
    }

    fun buildListLocalBackupCountry(): JSONArray {
        val result = JSONArray()
        result.put(buildJSONObjectCountry("France", "FR"))
        result.put(buildJSONObjectCountry("Germany", "DE"))
        result.put(buildJSONObjectCountry("Canada", "CA"))
        result.put(buildJSONObjectCountry("United Kingdom", "GB"))
        result.put(buildJSONObjectCountry("Poland", "PL"))
        return result
    }

    /**
     * Reads assets/backup/<fileName> line by line and appends the lines without separators. This
     * is harmless for JSON, because valid JSON has no raw newlines inside strings.
     */
    fun getFileFromAssets(fileName: String): JSONArray {
        val result = StringBuilder()
        var inputStream: InputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        try {
            inputStream = assets.open("backup/$fileName")
            inputStreamReader = InputStreamReader(inputStream)
            bufferedReader = BufferedReader(inputStreamReader)
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                result.append(line)
            }
        } catch (e: Exception) {
            e.message
        } finally {
            try {
                inputStreamReader?.close()
                inputStream?.close()
                bufferedReader?.close()
            } catch (e: Exception) {
                e.message
            }
        }
        // The JSONArray constructor throws JSONException when the text is not a valid JSON array.
        return JSONArray(result.toString())
    }
}
