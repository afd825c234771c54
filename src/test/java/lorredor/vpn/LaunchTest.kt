package lorredor.vpn

import org.junit.Assert.assertEquals
import org.junit.Test

class LaunchTest : AppTest() {
    @Test
    fun splashSavesTheBackupAndOpensMain() {
        val main = launch()
        waitUntil { BaseActivity.dbHelper!!.countryCount() > 0 }
        assertEquals(5L, BaseActivity.dbHelper!!.countryCount())
    }
}
