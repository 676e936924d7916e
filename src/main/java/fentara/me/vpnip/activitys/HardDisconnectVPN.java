package fentara.me.vpnip.activitys;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

import fentara.me.vpnip.ListViewItemClickListener;

/**
 * Started by testMain.destroyService on logout: binds the VPN service once, stops the tunnel the
 * way testMain's mConnection does, unbinds and finishes.
 */
public class HardDisconnectVPN extends AppCompatActivity {

    protected OpenVPNService mService;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mService = binder.getService();
            // The profile is marked disconnected as soon as the service is bound, even when there
            // is no management connection to stop.
            ProfileManager.setConntectedVpnProfileDisconnected(HardDisconnectVPN.this);

            if (mService != null && mService.getManagement() != null) {
                mService.getManagement().stopVPN(true);
                // The server list exists only once SelectCountry has been shown; without it there
                // is no highlight to clear.
                if (ListViewItemClickListener.listAdapter != null) {
                    ListViewItemClickListener.setViewWhite();
                }
            }

            // Unbinding and finishing happen whether or not a tunnel was stopped, so this screen
            // never stays open.
            unbindService(mConnection);
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called only if the service goes away while still bound, not after the unbind above.
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, OpenVPNService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so the stop can run even when
        // no tunnel was started in this process.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
}
