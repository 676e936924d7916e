/*
 * Starts VpnConnectService with a connectNow extra once the device finishes booting, but only when
 * the reconnect-on-boot setting is true and a favourite server is stored.
 */
package fentara.me.vpnip.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fentara.me.vpnip.util.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {

    private static final String LOG = "BOOT RECEIVER";

    @Override
    public void onReceive(Context context, Intent intent_in) {

            // The setting reads as false until it has been stored, so nothing happens before it is
            // turned on.
            if (PreferenceManager.getInstance(context).getBooleanFromSettings(PreferenceManager.RECONNECT)) {
                Log.d(LOG, "completed");

                // The log line above runs for any intent received while the setting is on. Only
                // the boot action goes on to start the service.
                if ("android.intent.action.BOOT_COMPLETED".equals(intent_in.getAction())) {

                    String favouriteServer = PreferenceManager.getInstance(context).getStringFromSettings(PreferenceManager.FAVOURITE_SERVER);
                    if (favouriteServer != null) {
                        final Intent intent = new Intent(context, VpnConnectService.class);
                        // The service checks only that this extra is present; its empty value is
                        // never read.
                        intent.putExtra("connectNow", "");
                        context.startService(intent);

                    }
                }
            }

    }
}
