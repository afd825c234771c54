// Stand-in for the OpenVPN engine's service (the engine is not rebuilt here): what the app binds
// with the action de.blinkt.openvpn.START_SERVICE; its management ends the stand-in tunnel.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

public class OpenVPNService extends VpnService {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VpnStatus.context = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    public OpenVPNService getManagement() {
        return this;
    }

    public boolean stopVPN(boolean replaceConnection) {
        VPNLaunchHelper.stop();
        return true;
    }
}
