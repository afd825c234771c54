/*
 * Builds two rows of ListCountryAdapter without a RecyclerView. It checks that the row for the
 * Country with 999999999 hides its star while the one with -54 shows it, and that the Dominican
 * Republic row uses the dom flag.
 */
package lorredor.vpn.custom

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.ath.easyvpn.R
import com.renveto.easyvpnfree.model.Country
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListCountryAdapterTest {
    @Test
    fun starsSuperVipAndFlagsDominicanRepublicAsDom() {
        val adapter = ListCountryAdapter(arrayListOf(Country("Dominican Republic", "DO", 999999999L), Country("France", "FR", -54L)))
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // createViewHolder and bindViewHolder are called directly, and the FrameLayout serves only
        // as the inflation parent.
        val rows = (0..1).map { adapter.createViewHolder(parent, 0).also { holder -> adapter.bindViewHolder(holder, it) }.itemView }
        assertEquals(listOf(View.GONE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.iv_star).visibility })
        assertEquals(R.drawable.dom, shadowOf(rows[0].findViewById<ImageView>(R.id.iv_flag).drawable).createdFromResId)
    }
}
