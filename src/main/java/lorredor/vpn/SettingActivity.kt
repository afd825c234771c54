/*
 * Settings screen that routes taps on its back button and menu rows to one handler. createView
 * makes this activity the listener of each row. onClick then dispatches on the view id to go back,
 * open store pages through DeviceUtils, show the share dialog, or show the FAQ.
 */
package lorredor.vpn

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import lorredor.vpn.utils.DeviceUtils
import com.ath.easyvpn.R

class SettingActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun createView() {
        findViewById<ImageView>(R.id.bt_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.bt_my_ip).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.bt_more_app).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.bt_ios).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.bt_rate_feedback).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.bt_faq).setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        // A null view is ignored, and an id with no branch passes through the when with no effect.
        p0?.let {
            when (it.id) {
                R.id.bt_back -> onBackPressed()
                R.id.bt_my_ip -> {
                }
                R.id.bt_more_app -> DeviceUtils.openAccInStore(this)
                R.id.bt_ios -> {
                    showDialogShareApp()
                }
                R.id.bt_rate_feedback -> DeviceUtils.openAppInStore(this)
                R.id.bt_faq -> showFAQ()
            }
        }
    }
}
