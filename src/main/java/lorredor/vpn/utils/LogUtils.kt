/*
 * Logs messages at four levels under one tag, controlled by a single constant switch.
 */
package lorredor.vpn.utils

import android.util.Log

object LogUtils {
    /**
     * Setting this to false silences every method here.
     */
    private const val LOG = true
    private const val LOG_TAG = "VPN-NEW"

    fun d(message: String) {
        if (LOG) Log.d(LOG_TAG, message)
    }

    fun i(message: String) {
        if (LOG) Log.i(LOG_TAG, message)
    }

    fun e(message: String) {
        if (LOG) Log.e(LOG_TAG, message)
    }

    fun w(message: String) {
        if (LOG) Log.w(LOG_TAG, message)
    }

}
