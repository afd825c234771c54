/*
 * Formats the current time, either local or in GMT, and parses local timestamps, all using the
 * yyyy-MM-dd HH:mm:ss pattern.
 */
package lorredor.vpn.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object DateTimeUtils {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val dateFormatGMT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    fun currentTime(): String {
        return dateFormat.format(Date())
    }

    fun currentTimeToGMTAPI(): String {
        // Removing the separators leaves 14 digits, and the last two (the seconds) become "00", so
        // a time ending HHmm45 becomes HHmm00.
        return currentTimeToGMT().replace("-", "").replace(":", "").replace(" ", "").let { it.substring(0, it.length - 2) + "00" }
    }

    fun currentTimeToGMT(): String {
        // The shared formatter gets its zone set again before each format.
        dateFormatGMT.timeZone = TimeZone.getTimeZone("GMT")
        return dateFormatGMT.format(Date())
    }

    //yyyy-MM-dd HH:mm:ss
    fun stringToTimestamp(time: String): Long {
        LogUtils.d("StartParse " + time)
        // Parses in the default zone, unlike the GMT formatter.
        return dateFormat.parse(time).time
    }

}
