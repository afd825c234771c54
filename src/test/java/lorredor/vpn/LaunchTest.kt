/*
 * Launches SplashActivity on an empty database and checks that it stores the local backup of 10
 * servers in 5 countries, then starts MainActivity and finishes.
 */
package lorredor.vpn

import com.renveto.easyvpnfree.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTest() {
    @Test
    fun splashSavesTheBackupThenOpensMainAndCloses() {
        // Read from App before any activity starts, so the ads config is already loaded once the
        // application exists.
        assertEquals("YOUR_ADMOB_INTER_AD_UNIT_ID", App.adsConfig.getAdmob()!!.IdInterAds)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { splash.isFinishing && db.serverCount() == 10L && db.countryCount() == 5L }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNotNull(db.randomServer)
        assertTrue(db.checkDBHasLocalBackup())
        assertEquals(listOf("FR", "DE", "CA", "GB", "PL"), db.listCountry.map { it.countryCode })
    }
}
