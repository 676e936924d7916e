/*
 * Builds an OpenVPN client configuration from stored preferences, writes it under the app's files
 * directory, then clears the profile manager and starts ConfigConverter with the favourite server.
 * A start intent with connectNow runs this right away when the network is up; otherwise a one-time
 * alarm sends a broadcast about 20 seconds later. A destroy_service extra stops the service. A
 * StatusListener is registered in onCreate and removed in onDestroy. It counts RECONNECTING states
 * and, on every third one, opens testMain or MyActivity with a reconnect extra.
 */
package fentara.me.vpnip.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import de.blinkt.openvpn.activities.ConfigConverter;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import fentara.me.vpnip.activitys.MyActivity;
import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.util.PreferenceManager;
import fentara.me.vpnip.util.Util;

public class VpnConnectService extends Service {

    private static String TAG = "VPN Service";
    private StatusListener statListener;
    /**
     * Counts RECONNECTING updates since the last reset. It is read and written only by the
     * listener, which sets it back to 0 each time it reaches 3.
     */
    private int attempts = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "On create");
        statListener = new StatusListener();
        // Registered once per service instance, however many start intents arrive afterwards.
        VpnStatus.addStateListener(statListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, " service started");
        // A sticky service restarted by the system receives a null intent. In that case nothing
        // runs and the service simply stays alive.
        if (intent != null) {
            if (intent.getExtras() != null) {
                // If both extras are present, destroy_service is chosen over connectNow.
                if (intent.hasExtra("destroy_service")) {
                    stopSelf();
                } else if (intent.hasExtra("connectNow")) {
                    if (Util.getInstance(this).isNetworkAvailable()) {
                        connectNow();
                    } else {
                        setOnetimeTimer(this);
                    }
                }
            }
        }
        return START_STICKY;
    }

    private void setOnetimeTimer(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, VpnAlarmManager.class);
        intent.putExtra("runService", Boolean.TRUE);
        // The PendingIntent uses request code 0 and no flags, so each call targets the same
        // broadcast intent.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Fires once at wall-clock time now plus 20000 ms, waking the device if it is asleep.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (20 * 1000), pi);
    }

    private void connectNow() {
        try {

            // These reads return null when a key was never stored, and the concatenation below
            // then writes the text null into the profile.
            String proto = PreferenceManager.getInstance(this).getStringFromSettings(PreferenceManager.PROTO);
            String port = PreferenceManager.getInstance(this).getStringFromSettings(PreferenceManager.PORT);
            String address = PreferenceManager.getInstance(this).getStringFromSettings(PreferenceManager.ADDRESS);
            // The username comes from the SavedInformation store, defaults to empty, and names the
            // cert and key files: for example, user1 gives user1.crt and user1.key.
            String username = PreferenceManager.getInstance(this).getStringFromMSettings(PreferenceManager.USER_NAME);

            String TESTSTRING = "client\n" +
                    "proto " + proto + "\n" +
                    "dev tun\n" +
                    "dh dh2048.pem\n" +
                    "ca ca.crt\n" +
                    "cert " + username +".crt\n" +
                    "key " + username +".key\n" +
                    "remote " + address + " " + port + " \n" +
                    "cipher DES-CBC\n" +
                    "verb 2\n" +
                    "mute 20\n" +
                    "keepalive 10 120\n" +
                    "comp-lzo\n" +
                    "persist-key\n" +
                    "persist-tun\n" +
                    "float\n" +
                    "resolv-retry infinite\n" +
                    "nobind";
            String append = PreferenceManager.getInstance(this).getStringFromMSettings("config");
            try {
                // When the key is missing, the empty string fails JSON parsing and is caught
                // below, so no extra lines are added.
                if (!append.equals("null")) {
                    JSONObject json = new JSONObject(append);
                    Iterator keys = json.keys();
                    // This only counts the keys; their names are not used here.
                    int q = 0;
                    while (keys.hasNext()) {
                        q++;
                        keys.next();
                    }
                    // extra config lines are stored under the keys "0", "1", ...
                    for(int i = 0; i < q; i++){
                        // Each value goes on its own new line after the base profile, in numeric
                        // key order: for example, {"0":"a","1":"b"} appends "\na\nb". If a numeric
                        // key is missing, the exception stops the loop, but the lines already
                        // appended are kept and still written.
                        TESTSTRING = TESTSTRING +"\n"+ json.getString(Integer.toString(i)).toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", "ERROR " + e);
            }

            // The target is filesDir/configuration/config.ovpn. If that directory is absent, the
            // IOException is logged and the connect steps below still run.
            FileOutputStream fOut = new FileOutputStream(getFilesDir()+"/configuration/config.ovpn");
            OutputStreamWriter osw = new OutputStreamWriter(fOut);


            osw.write(TESTSTRING);



            osw.flush();
            osw.close();

            Log.d("FILE", "File "+ TESTSTRING);

        } catch (IOException ioe){
            ioe.printStackTrace();
            Log.e("IOE", "ERROR "+ ioe);
        }


        String favouriteServer = PreferenceManager.getInstance(this).getStringFromSettings(PreferenceManager.FAVOURITE_SERVER);
        ProfileManager vpl = ProfileManager.getInstance(this);

        // The manager is cleared before the converter activity is launched.
        vpl.clearManager();

            Intent intent = new Intent(this, ConfigConverter.class);
            // NEW_TASK is required to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This may be null if no favourite server was stored; it is passed on as is.
            intent.putExtra("countryConnect", favouriteServer);
            startActivity(intent);



    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any IllegalArgumentException from removal is ignored, so onDestroy finishes without
            // throwing.
            VpnStatus.removeStateListener(statListener);
        } catch (IllegalArgumentException e) {
        }
    }

    public class StatusListener implements VpnStatus.StateListener {
        @Override
        public void updateState(String state, String message, int localizedResId, VpnStatus.ConnectionStatus
                level) {
            Log.d(TAG, "Connection status " + state);
            // Only the exact text RECONNECTING counts. Other states neither add to nor reset the
            // counter, so the three reconnects need not be consecutive.
            if (state.equals("RECONNECTING")) {
                attempts++;
                if (attempts == 3) {
                    // testMain.running is a static flag read at this moment: when it is true, the
                    // reconnect intent goes to testMain; otherwise it goes to MyActivity.
                    if (testMain.running){
                        Intent intent = new Intent(VpnConnectService.this, testMain.class);
                        intent.putExtra("reconnect", "");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(VpnConnectService.this, MyActivity.class);
                        intent.putExtra("reconnect", "");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    // Resetting here means the 6th, 9th and later RECONNECTING states each trigger
                    // again.
                    attempts = 0;
                }
            }
        }
    }

}
