/*
 * Checks DBHelper on a Robolectric application database: the score each save method assigns, which
 * rows the random pickers draw from, how a country pick falls back, and how the country lists
 * treat repeated saves and priority.
 */
package com.renveto.easyvpnfree.database

import com.renveto.easyvpnfree.model.Country
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DBHelperTest {
    private val db = DBHelper(RuntimeEnvironment.getApplication())

    /**
     * HostName joins country and operator. Score is "100", which only plain saveServer keeps.
     */
    private fun server(country: String, operator: String) =
        JSONObject(mapOf("HostName" to "$country $operator", "CountryShort" to country, "Operator" to operator, "Score" to "100"))

    private fun scores(country: String) =
        db.getServersByCountryCode(country, DBHelper.TABLE_APP_TONG_HOP_VPN).map { it.score }

    @Test
    fun eachSaveScoresByWhetherOperatorIsAnAddress() {
        db.saveServerVip(server("FR", "192.0.2.1"))
        db.saveServerVip(server("FR", "Example operator"))
        db.saveServerSuperVip(server("DE", "192.0.2.2"))
        db.saveServerSuperVip(server("DE", "192.0.2.256"))
        db.saveServerLocalBackup(server("CA", "192.0.2.3"))
        db.saveServerLocalBackup(server("CA", ""))
        db.saveServer(server("GB", "192.0.2.4"))
        assertEquals(listOf("99999999", "31221"), scores("FR"))
        assertEquals(listOf("88888888", "31221"), scores("DE"))
        assertEquals(listOf("777777777", "31221"), scores("CA"))
        assertEquals(listOf("100"), scores("GB"))
    }

    @Test
    fun randomServerIsPickedOnlyFromMarkedRows() {
        db.saveServer(server("GB", "192.0.2.4"))
        db.saveServerVip(server("FR", "Example operator"))
        // The only rows are an unmarked GB row and a VIP row whose operator is a name, so the pick
        // returns null rather than either of them.
        assertNull(db.randomServer)
        db.saveServerVip(server("US", "192.0.2.5"))
        assertEquals("US", db.randomServer.countryShort)
        assertNull(db.randomServerLocalBackup)
        db.saveServerLocalBackup(server("CA", "192.0.2.3"))
        assertEquals("CA", db.randomServerLocalBackup.countryShort)
    }

    @Test
    fun countryPickFallsBackToAnyServerButVip2DoesNot() {
        db.saveServer(server("FR", "Example operator"))
        val france = Country("France", "FR", 999999999L)
        // The plain country pick falls back to an unmarked row. Once a super-VIP row exists, it
        // returns that row instead, as does the Vip2 pick, which returned null before.
        assertEquals("FR", db.getRandomServerFromCountry(france).countryShort)
        assertNull(db.getRandomServerFromCountryVip2(france))
        db.saveServerSuperVip(server("FR", "192.0.2.6"))
        assertEquals("88888888", db.getRandomServerFromCountryVip2(france).score)
        assertEquals("88888888", db.getRandomServerFromCountry(france).score)
    }

    @Test
    fun countryListsDeduplicateAndPrioritise() {
        val countries = JSONArray("""[{"name":"France","code":"FR"},{"name":"United States","code":"US"},{"name":"Japan","code":"JP"}]""")
        db.saveListCountry(countries)
        db.saveListCountry(countries)
        val stored = db.listCountry
        // Saving the same list twice keeps one FR row but repeats US and JP; FR and US get
        // priority 2, JP gets 1.
        assertEquals(listOf("FR", "US", "JP", "US", "JP"), stored.map { it.countryCode })
        assertEquals(listOf(2, 2, 1, 2, 1), stored.map { it.priority })
        db.saveCountrySuperVip("United Kingdom", "GB")
        db.saveCountrySuperVip("United Kingdom", "GB")
        assertEquals(listOf(-54L), db.listCountrySuperVip.map { it.score })
        db.clearListCountry()
        assertEquals(0, db.numberOfCountryInDB + db.listCountrySuperVip.size)
    }
}
