/*
 * On view creation, checks connectivity with ConnectionUtils on a worker thread. It then posts a
 * "Connected" or "Not connected" toast back to the UI thread.
 */
package lorredor.vpn

import lorredor.vpn.utils.ConnectionUtils
import com.ath.easyvpn.R

class TestActivity: BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_test
    }

    override fun createView() {
        Thread {
            if (ConnectionUtils.isConnected(this)) {
                runOnUiThread { makeToast("Connected") }
            } else {
                runOnUiThread { makeToast("Not connected") }
            }
        }.start()
    }

}
