/*
 * Splash screen that waits on a CountDownTimer, then saves the local backup servers to the
 * database and moves to MainActivity. onResume starts the timer, and onPause cancels it and marks
 * the screen as in background. timerStart holds the only timer, and each start cancels the
 * previous one first.
 */
package lorredor.vpn

import android.content.Intent
import android.os.CountDownTimer
import androidx.appcompat.app.AlertDialog
import com.ath.easyvpn.R

class SplashActivity : BaseActivity() {

    var isInBackground = false
    var isLoadingData = false
    var timerStart: CountDownTimer? = null

    /**
     * CountDownTimer reads this in milliseconds, so the normal path finishes after about 10 ms.
     */
    var countDownTime = 10L
    var executeTime: Long = 0


    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun createView() {
    }

    override fun onPause() {
        super.onPause()
        isInBackground = true
        releaseTimer()
    }

    override fun onResume() {
        super.onResume()
        isInBackground = false
        // If dbHelper exists and either table is empty, the wait becomes one second. A null
        // dbHelper takes the short path.
        if ((BaseActivity.dbHelper != null && BaseActivity.dbHelper!!.countryCount() == 0L)
            || (BaseActivity.dbHelper != null && BaseActivity.dbHelper!!.serverCount() == 0L)
        ) {
            releaseTimer()
            timerStart = object : CountDownTimer(1000, 1000) {
                override fun onFinish() {
                    saveLocalBackupServerToDB()
                }

                override fun onTick(p0: Long) {
                }
            }.start()
            return
        }
        releaseTimer()
        timerStart = object : CountDownTimer(countDownTime, 1000) {
            override fun onFinish() {
                saveLocalBackupServerToDB()
            }

            override fun onTick(p0: Long) {
            }
        }.start()
    }

    /**
     * The OK button closes the splash, and the dialog can't be cancelled. Nothing is shown while
     * the screen is in background.
     */
    fun showDialogNoConnection() {
        if (!isInBackground) {
            AlertDialog.Builder(this).setTitle("No connection")
                .setMessage("You are not connected to internet. Please try again later!")
                .setPositiveButton("OK") { _, _ ->
                    finish()
                }
                .setCancelable(false)
                .show()
        }
    }

    private fun releaseTimer() {
        timerStart?.cancel()
    }

    fun saveLocalBackupServerToDB() {
        saveLocalBackupToDB()
        // Runs after the save returns, and skips the switch if onPause has set isInBackground.
        Thread {
            if (!isInBackground) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }.start()
    }
}
