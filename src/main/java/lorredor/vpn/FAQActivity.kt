/*
 * Shows the FAQ: createView makes the back button finish the screen and adds a FaqFragment to the
 * frame, committing even after state is saved.
 */
package lorredor.vpn

import android.widget.ImageView

import com.ath.easyvpn.R

class FAQActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_faq
    }

    override fun createView() {
        val backBtn = findViewById<ImageView>(R.id.backBtn)
        backBtn?.setOnClickListener { finish() }

        supportFragmentManager.beginTransaction()
            .add(R.id.frameLayout, FaqFragment())
            .commitAllowingStateLoss()
    }
}
