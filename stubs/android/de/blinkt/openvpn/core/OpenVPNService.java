// Stand-in for the OpenVPN engine (de.blinkt.openvpn), a device-level host that no registry
// serves and that is not rebuilt: the tunnel service, its local binder and its management.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class OpenVPNService extends Service {
    private final IBinder binder = new LocalBinder();
    private final Management management = new Management();

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public Management getManagement() {
        return management;
    }

    public static class Management {
        public void stopVPN(boolean replaceConnection) {
            VpnStatus.updateStateString("EXITING", "");
            VpnStatus.updateStateString("NOPROCESS", "");
        }
    }
}
