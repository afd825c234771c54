/*
 * Stores the VPN app's settings and its last connection details in one private SharedPreferences
 * file. Every method opens that file itself, and every setter writes with a synchronous commit.
 * Getters return fixed defaults when a key is absent. needToFetchAllData compares the current GMT
 * time, parsed through DateTimeUtils, with the timestamp that saveLastUpdate stored.
 */
package lorredor.vpn.utils

import android.content.Context

object PreferenceUtils {
    /**
     * Every key lives in this one file, so changing any key string leaves values already stored
     * under the old name unread.
     */
    val APP_PREF = "VPN_APP_PREF"
    val KEY_LAST_UPDATE = "KEY_LAST_UPDATE"
    val KEY_AUTO = "KEY_AUTO"
    val KEY_RETRY = "KEY_RETRY"
    val KEY_CURRENT_COUNTRY = "KEY_CURRENT_COUNTRY"
    val KEY_CURRENT_SHORT = "KEY_CURRENT_SHORT"
    val KEY_CURRENT_IP = "KEY_CURRENT_IP"
    val KEY_CITY = "KEY_CITY"
    val KEY_SHOW_RATE_DIALOG = "KEY_SHOW_RATE_DIALOG"
    val KEY_VIP_CONNECTION_COUNT = "KEY_VIP_CONNECTION_COUNT"
    val KEY_LAST_VERSION = "KEY_LAST_VERSION"

    fun saveLastVersion(context: Context, version: String) {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        // commit blocks the calling thread until the write finishes, and its success result is
        // ignored here.
        pref.edit().putString(KEY_LAST_VERSION, version).commit()
    }

    fun getLastVersion(context: Context): String {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        // Returns "1.1.1" when no version has been saved yet.
        return pref.getString(KEY_LAST_VERSION, "1.1.1") ?: "1.1.1"
    }

    fun saveLastUpdate(context: Context, time: String) {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        // Stores the Long that stringToTimestamp returns, so it only compares correctly with times
        // parsed the same way in needToFetchAllData.
        pref.edit().putLong(KEY_LAST_UPDATE, DateTimeUtils.stringToTimestamp(time)).commit()
    }

    fun getLastUpdate(context: Context): Long {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        // Returns 0 when nothing has been saved, so needToFetchAllData is true whenever the
        // current timestamp exceeds maxDataAge.
        return pref.getLong(KEY_LAST_UPDATE, 0)
    }

    fun needToFetchAllData(context: Context): Boolean {
        val current = DateTimeUtils.stringToTimestamp(DateTimeUtils.currentTimeToGMT())
        val lastUpdate = getLastUpdate(context)
        // range only feeds the log line. The return expression reads the clock and preferences
        // again.
        val range = current - lastUpdate
        // 30 minutes in milliseconds is 1,800,000; it is an Int, widened to Long when added to
        // lastUpdate.
        val maxDataAge = 30 * 60 * 1000
        // A positive logged value means the cached data is older than maxDataAge.
        LogUtils.d("needToFetchAllData current = $current - lastUpdate = $lastUpdate; range = ${(range - maxDataAge)}")
        // Strict comparison: with lastUpdate 1,000,000 the result turns true only once the current
        // timestamp passes 2,800,000.
        return (DateTimeUtils.stringToTimestamp(DateTimeUtils.currentTimeToGMT()) > getLastUpdate(
            context
        ) + maxDataAge)
    }

    fun setAutoConnectWhenLaunch(context: Context, auto: Boolean) {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        pref.edit().putBoolean(KEY_AUTO, auto).commit()
    }

    fun isAutoConnectWhenLaunch(context: Context): Boolean {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        return pref.getBoolean(KEY_AUTO, false)
    }

    fun setAutoRetry(context: Context, auto: Boolean) {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        pref.edit().putBoolean(KEY_RETRY, auto).commit()
    }

    fun isAutoRetry(context: Context): Boolean {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        // Retry defaults to on, while auto-connect defaults to off.
        return pref.getBoolean(KEY_RETRY, true)
    }

    fun saveCurrentData(
        context: Context,
        ip: String,
        country: String,
        countryShort: String,
        city: String
    ) {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        // All four values go into a single edit, so they are written together in one commit.
        pref.edit().putString(KEY_CURRENT_COUNTRY, country).putString(KEY_CURRENT_SHORT, countryShort)
            .putString(KEY_CURRENT_IP, ip)
            .putString(KEY_CITY, city).commit()
    }

    fun getCurrentCountry(context: Context): String {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        return pref.getString(KEY_CURRENT_COUNTRY, "") ?: ""
    }

    fun getCurrentIP(context: Context): String {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        return pref.getString(KEY_CURRENT_IP, "") ?: ""
    }

    fun getCurrentCountryShort(context: Context): String {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        return pref.getString(KEY_CURRENT_SHORT, "") ?: ""
    }

    fun getCurrentCity(context: Context): String {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        return pref.getString(KEY_CITY, "") ?: ""
    }

    fun clearCurrentData(context: Context) {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        // KEY_CITY is not removed, so getCurrentCity still returns the last saved city afterwards.
        pref.edit().remove(KEY_CURRENT_COUNTRY).remove(KEY_CURRENT_IP).remove(KEY_CURRENT_SHORT).commit()
    }

    fun isShowRateDialog(context: Context): Boolean {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        return pref.getBoolean(KEY_SHOW_RATE_DIALOG, true)
    }

    fun disableShowRateDialog(context: Context) {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        // No method here sets this flag back to true.
        pref.edit().putBoolean(KEY_SHOW_RATE_DIALOG, false).commit()
    }

    fun isCurrentDataEmpty(context: Context): Boolean {
        // Checks only the IP and country, so it is true right after clearCurrentData, whatever the
        // city or short code hold.
        return (getCurrentIP(context).length == 0
                || getCurrentCountry(context).length == 0)
    }

    fun getVipConnectionCount(context: Context): Int {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        // Returns 3 when no count has been stored.
        return pref.getInt(KEY_VIP_CONNECTION_COUNT, 3)
    }

    fun setVipConnectionCount(context: Context, connectionCount: Int) {
        val pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        pref.edit().putInt(KEY_VIP_CONNECTION_COUNT, connectionCount).commit()
    }
}
