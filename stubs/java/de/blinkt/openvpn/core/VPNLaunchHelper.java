// Stand-in for the OpenVPN engine's launcher (the engine, a native process behind Android's
// VpnService, is not rebuilt here): the tunnel opens no socket and sends no traffic; it moves through
// start, connecting and connected on the main looper, STEP_MILLIS apart, until stopped.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    /** How long each step of the stand-in tunnel takes. */
    public static long STEP_MILLIS = 500;

    static final Handler handler = new Handler(Looper.getMainLooper());

    public static void startOpenVpn(final VpnProfile profile, Context context) {
        VpnStatus.context = context.getApplicationContext();
        handler.removeCallbacksAndMessages(null);
        ProfileManager.setConnectedVpnProfile(profile);
        VpnStatus.updateStateString("START", profile.mName, 0, VpnStatus.ConnectionStatus.LEVEL_START);
        step("WAIT", VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, 1);
        step("CONNECTED", VpnStatus.ConnectionStatus.LEVEL_CONNECTED, 2);
    }

    private static void step(final String state, final VpnStatus.ConnectionStatus level, int n) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VpnStatus.updateStateString(state, "", 0, level);
            }
        }, n * STEP_MILLIS);
    }

    /** Ends the tunnel: no further step, and the level goes back to not connected. */
    static void stop() {
        handler.removeCallbacksAndMessages(null);
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
    }
}
