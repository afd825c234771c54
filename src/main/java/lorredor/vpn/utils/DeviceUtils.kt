/*
 * Reads screen size and starts intents for sharing a link and opening the store. The store openers
 * build a market path and a matching web path and pass both to openStore. openStore tries the
 * market scheme first and opens the store's web page only when no app handles that scheme.
 */
package lorredor.vpn.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object DeviceUtils {
    private const val DEVELOPER_ID = "YOUR_DEVELOPER_ID"

    fun getScreenWidth(context: Context): Int {
        // Taken from the current display metrics, so the value follows the current orientation.
        return context.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    fun shareLink(context: Context, link: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, link)
        context.startActivity(Intent.createChooser(intent, "Share"))
    }

    fun openAppInStore(context: Context) {
        openAppInStore(context, context.packageName)
    }

    fun openAppInStore(context: Context, packageName: String) {
        openStore(context, "details?id=$packageName", "apps/details?id=$packageName")
    }

    fun openAccInStore(context: Context) {
        openStore(context, "dev?id=$DEVELOPER_ID", "apps/dev?id=$DEVELOPER_ID")
    }

    /**
     * Opens the store app at market://<marketPath>; the store's web page when no app handles it.
     */
    private fun openStore(context: Context, marketPath: String, webPath: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://$marketPath")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/$webPath")))
        }
    }
}
