// Stand-in for the OpenVPN engine (de.blinkt.openvpn), a device-level host that no registry
// serves and that is not rebuilt: the activity (action de.blinkt.openvpn.DISCONNECT_VPN) that
// stops the tunnel.
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVPNService;

public class DisconnectVPN extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new OpenVPNService.Management().stopVPN(false);
        finish();
    }
}
