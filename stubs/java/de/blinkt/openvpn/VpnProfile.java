// Stand-in for the OpenVPN engine's profile (the engine is not rebuilt here): the name the app
// gives it and the servers of its config's remote lines.
package de.blinkt.openvpn;

import java.util.ArrayList;
import java.util.List;

public class VpnProfile {

    public String mName;
    public final List<Connection> mConnections = new ArrayList<>();

    public static class Connection {
        public final String mServerName;
        public final String mServerPort;
        public final boolean mUseUdp;

        public Connection(String serverName, String serverPort, boolean useUdp) {
            mServerName = serverName;
            mServerPort = serverPort;
            mUseUdp = useUdp;
        }
    }
}
