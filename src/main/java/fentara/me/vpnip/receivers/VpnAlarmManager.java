package fentara.me.vpnip.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the one-time alarm VpnConnectService sets when there was no network, and asks the
 * service to connect again.
 */
public class VpnAlarmManager extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent_in) {
        Intent intent = new Intent(context, VpnConnectService.class);
        // Only the key is set, with an empty value; startService runs VpnConnectService again with
        // this intent.
        intent.putExtra("connectNow", "");
        context.startService(intent);
    }
}
