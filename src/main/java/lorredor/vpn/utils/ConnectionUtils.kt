/*
 * Checks connectivity and sends HTTP GETs to the app's lookup endpoints. Each endpoint helper logs
 * its URL and passes it to one of the get overloads. Each overload builds a new AsyncHttpClient
 * with a 7-second timeout and delivers the response only through the caller's handler. Nothing is
 * returned, and no client state is kept between calls.
 */
package lorredor.vpn.utils

import android.content.Context
import android.net.ConnectivityManager
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.message.BasicHeader
import java.util.ArrayList

object ConnectionUtils {

    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Having no active network at all counts as offline.
        val netInfo = cm.activeNetworkInfo ?: return false
        LogUtils.d(" isAvailable:" + netInfo.isAvailable + " isConnected "
                + netInfo.isConnected
                + "isConnectedOrConnecting " + netInfo.isConnectedOrConnecting + " isFailover " + netInfo.isFailover + " isRoaming " + netInfo.isRoaming)

        // Being available is not enough: the network must also report connected, so a network that
        // is still connecting returns false.
        return (netInfo.isAvailable && netInfo.isConnected)
    }

    fun getLocationInfo(handler: JsonHttpResponseHandler) {
        LogUtils.d("Requesting API:http://ip-api.com/json")
        ConnectionUtils.get("http://ip-api.com/json", handler)
    }

    fun getConfig(handler: JsonHttpResponseHandler) {
        LogUtils.d("Requesting API:https://api.primary-host.example/CONFIG/easy_vpn_config.json")
        ConnectionUtils.get("https://api.primary-host.example/CONFIG/easy_vpn_config.json", handler)
    }

    fun getListAllData(handler: JsonHttpResponseHandler, type: Int) {

        // The GMT stamp is rounded to the minute, so this query string stays the same for a whole
        // minute.
        val timeStamp = "?v=" + DateTimeUtils.currentTimeToGMTAPI()
        // An even type goes to the primary host and an odd type to the backup, so incrementing
        // type alternates between them; a negative odd type gives -1, which matches no branch and
        // sends nothing.
        when (type % 2) {
            0 -> {
                LogUtils.d("Requesting API:https://api.primary-host.example/full_data_v2.json" + timeStamp + "; type = " + type)
                ConnectionUtils.get("https://api.primary-host.example/full_data_v2.json" + timeStamp, handler)
            }
            1 -> {
                LogUtils.d("Requesting API:https://api.backup-host.example/full_data_v2.json" + timeStamp + "; type = " + type)
                ConnectionUtils.get("https://api.backup-host.example/full_data_v2.json" + timeStamp, handler)
            }
        }
    }

    fun getVersion(handler: TextHttpResponseHandler) {
        ConnectionUtils.get("https://pastebin.com/raw/C3R47mrn", handler)
    }

    fun get(url: String, params: RequestParams, handler: JsonHttpResponseHandler) {
        // The arguments turn fixNoHttpResponseException off and set HTTP port 80 and HTTPS port
        // 443; the timeout is in milliseconds.
        val client = AsyncHttpClient(false, 80, 443)
        client.setTimeout(7000)
        client.get(url, params, handler)
    }
    fun get(url: String, params: RequestParams, handler: TextHttpResponseHandler) {
        val client = AsyncHttpClient(false, 80, 443)
        client.setTimeout(7000)
        client.get(url, params, handler)
    }

    fun get(url: String, handler: JsonHttpResponseHandler) {
        val client = AsyncHttpClient(false, 80, 443)
        client.setTimeout(7000)
        client.get(url, handler)
    }

    fun get(url: String, headers: ArrayList<BasicHeader>, params: RequestParams, handler: JsonHttpResponseHandler) {
        val client = AsyncHttpClient(false, 80, 443)
        client.setTimeout(7000)
        // Headers are added to the client before get() so they are sent with this request.
        for (header in headers) {
            client.addHeader(header.name, header.value)
        }
        client.get(url, params, handler)
    }

    fun get(url: String, handler: TextHttpResponseHandler) {
        val client = AsyncHttpClient(false, 80, 443)
        client.setTimeout(7000)
        client.get(url, handler)
    }
}
