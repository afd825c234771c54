/*
 * Builds the country list from BaseActivity's dbHelper, shows it in a BottomDialog and turns the
 * dialog's outcome into the activity result. A selection sets RESULT_OK and finishes. The
 * destruction of any fragment here also finishes the activity, and in that case no result is set.
 */
package lorredor.vpn

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import lorredor.vpn.custom.BottomDialog
import com.ath.easyvpn.R
import com.renveto.easyvpnfree.model.Country

/**
 * Lists the stored countries, super-VIP ones first, and returns the chosen one under "country".
 * Closing the list without a choice returns RESULT_CANCELED.
 */
class ListCountryActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_list_country
    }

    override fun createView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val countries = ArrayList<Country>(dbHelper!!.listCountrySuperVip)
        // sortedByDescending is stable, so priority 2 rows come before priority 1 rows, and rows
        // of equal priority keep the order the database returned.
        countries.addAll(dbHelper!!.listCountry.sortedByDescending { it.priority })
        val dialog = BottomDialog.newInstance(getString(R.string.title_list_country), null, countries)
        dialog.countrySelectListener = BottomDialog.CountrySelectListener { country ->
            setResult(RESULT_OK, Intent().putExtra("country", country))
            finish()
        }
        // Registered before show so that the dialog's own destruction is caught; false limits the
        // callback to fragments added directly to this manager.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                finish()
            }
        }, false)
        dialog.show(supportFragmentManager, "countries")
    }
}
