// Stand-in for the OpenVPN engine's profile store (the engine is not rebuilt here): the profiles
// the app adds, and the one the tunnel runs.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.ArrayList;
import java.util.List;

public class ProfileManager {

    private static ProfileManager instance;
    private static VpnProfile connectedProfile;

    private final List<VpnProfile> profiles = new ArrayList<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) instance = new ProfileManager();
        return instance;
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.add(profile);
    }

    static void setConnectedVpnProfile(VpnProfile profile) {
        connectedProfile = profile;
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        connectedProfile = null;
    }
}
