package lorredor.vpn

import com.ath.easyvpn.R
import lorredor.vpn.utils.DateTimeUtils
import lorredor.vpn.utils.PreferenceUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/** The rules that fetching and connecting rest on: data age, the refresh's clearing and fallback, the version check. */
class RulesTest : AppTest() {
    /**
     * Formats the moment millisAgo before now, in GMT, with the given pattern.
     */
    private fun gmt(pattern: String, millisAgo: Long): String {
        val format = SimpleDateFormat(pattern)
        format.timeZone = TimeZone.getTimeZone("GMT")
        return format.format(Date(System.currentTimeMillis() - millisAgo))
    }

    @Test
    fun dataIsStaleAfterThirtyMinutes() {
        assertTrue(PreferenceUtils.needToFetchAllData(app))
        // 29 minutes old counts as fresh and 31 as stale, so the limit lies between them.
        PreferenceUtils.saveLastUpdate(app, gmt("yyyy-MM-dd HH:mm:ss", 29 * 60_000L))
        assertFalse(PreferenceUtils.needToFetchAllData(app))
        PreferenceUtils.saveLastUpdate(app, gmt("yyyy-MM-dd HH:mm:ss", 31 * 60_000L))
        assertTrue(PreferenceUtils.needToFetchAllData(app))
        // The API timestamp is the GMT minute followed by "00", so its seconds always read zero.
        assertEquals(gmt("yyyyMMddHHmm", 0) + "00", DateTimeUtils.currentTimeToGMTAPI())
    }

    @Test
    fun refreshClearsWhatTheServerNoLongerLists() {
        // Created early so rows can be planted before the first fetch. The fetched list lacks ZZ,
        // so the refresh removes both the server and the super-VIP country.
        BaseActivity.dbHelper = com.renveto.easyvpnfree.database.DBHelper(app)
        db.saveServerVip(JSONObject(mapOf("HostName" to "gone", "CountryShort" to "ZZ", "Operator" to "192.0.2.9")))
        db.saveCountrySuperVip("Gone", "ZZ")
        mainScreen()
        assertTrue(db.getServersByCountryCode("ZZ", com.renveto.easyvpnfree.database.DBHelper.TABLE_APP_TONG_HOP_VPN).isEmpty())
        assertFalse(db.listCountrySuperVip.any { it.countryCode == "ZZ" })
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads its trust store again when it changes
    fun twoFailedFetchesFallBackToTheStoredServers() {
        val main = mainScreen().get()
        // A last update long past makes GO fetch again instead of using the store.
        PreferenceUtils.saveLastUpdate(app, "2000-01-01 00:00:00")
        // The stand-in server's certificate is no longer trusted: both hosts fail.
        val trustStore = System.getProperty("javax.net.ssl.trustStore")
        System.setProperty("javax.net.ssl.trustStore", "NONE")
        // Both fetches fail before consent is requested, so the trust store is restored only after
        // both have been tried.
        try {
            click(main, R.id.bt_connect)
            grantConsent(main)
        } finally {
            System.setProperty("javax.net.ssl.trustStore", trustStore)
        }
        // After two failures, GO connects from the stored servers.
        assertEquals(2, BaseActivity.dataAllFailCount)
        waitUntil { text(main, R.id.bt_connect) == "STOP" }
    }

    @Test
    fun versionNotAboveTheAppsPromptsNothing() {
        val main = mainScreen().get()
        main.checkVersion("1.1.1")
        main.checkVersion("1.0.9")
        main.checkVersion("1.0.20")
        // A null here means none of the three versions prompted; the first dialog appears only
        // with 1.1.10.
        assertNull(ShadowDialog.getLatestDialog())
        main.checkVersion("1.1.10")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
