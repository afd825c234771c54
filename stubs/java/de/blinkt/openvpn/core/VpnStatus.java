// Stand-in for the OpenVPN engine's status (the engine is not rebuilt here): the tunnel's last
// level, each change broadcast with the action de.blinkt.openvpn.VPN_STATUS.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VpnStatus {

    public static final String ACTION_VPN_STATUS = "de.blinkt.openvpn.VPN_STATUS";

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING_SERVER_REPLIED,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_NOTCONNECTED,
        LEVEL_START,
        LEVEL_WAITING_FOR_USER_INPUT
    }

    public static ConnectionStatus mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    /** Where the status broadcasts go from; set by the engine's service and launcher. */
    static Context context;

    public static boolean isVPNActive() {
        return mLastLevel == ConnectionStatus.LEVEL_CONNECTED;
    }

    public static boolean isVPNConnecting() {
        return mLastLevel == ConnectionStatus.LEVEL_START
                || mLastLevel == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET
                || mLastLevel == ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED;
    }

    public static boolean isVPNDisconnected() {
        return mLastLevel == ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static void updateStateString(String state, String message, int resId, ConnectionStatus level) {
        Log.i("VpnStatus", state + " " + message + " " + level);
        mLastLevel = level;
        if (context != null) context.sendBroadcast(new Intent(ACTION_VPN_STATUS));
    }

    public static void logError(int resId) {
        Log.e("VpnStatus", context != null ? context.getString(resId) : String.valueOf(resId));
    }
}
