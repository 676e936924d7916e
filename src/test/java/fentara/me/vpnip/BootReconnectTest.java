/*
 * Simulates a reboot and checks that the app reconnects by itself. The @Before signs a user in,
 * resets as a fresh process would, and writes settings that turn reconnect on with Berlin as the
 * favourite, along with that server's protocol, port and address. Each test sends BOOT_COMPLETED
 * and plays the system's part by running the service the app asked to start. It then checks that
 * ConfigConverter is launched for Berlin with a config built from those settings, or that no
 * connection starts without network, setting or favourite.
 */
package fentara.me.vpnip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import de.blinkt.openvpn.activities.ConfigConverter;
import de.blinkt.openvpn.core.VpnStatus;
import fentara.me.vpnip.receivers.VpnConnectService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** After a reboot the app connects to the favourite server by itself, or retries in 20 s without network. */
@RunWith(AppTestRunner.class)
public class BootReconnectTest {

    private Application app;
    private SharedPreferences settings;

    @Before
    public void signedInWithAFavouriteServer() {
        TestSupport.reset();
        TestSupport.newUser("booted", "Booted12", 30);
        assertNotNull(TestSupport.signInIntent("booted", "Booted12"));
        // The phone restarts: a new process that has only the files and preferences.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("settings", 0);
        // The proto, port and address saved here are what the generated config's proto and remote
        // lines must contain.
        settings.edit().putBoolean("reconnectOnBoot", true).putString("favouriteServer", "Berlin").putString("proto", "udp")
                .putString("port", "1194").putString("address", "de2.vpnservice.example").commit();
        // Extra option lines are stored as JSON keyed by index, and this single entry must come
        // last in the config.
        app.getSharedPreferences("SavedInformation", 0).edit().putString("config", "{\"0\":\"verb 4\"}").commit();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it lets the receiver run before
        // the test looks for a started service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does Android's part of startService: runs the service the app asked for with its intent. */
    private void runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(VpnConnectService.class.getName(), intent.getComponent().getClassName());
        // startCommand hands the intent to onStartCommand, as Android would after startService.
        Robolectric.buildService(VpnConnectService.class, intent).create().startCommand(0, 1);
    }

    private void assertConnectsToBerlin() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfigConverter.class.getName(), intent.getComponent().getClassName());
        assertEquals("Berlin", intent.getStringExtra("countryConnect"));
        // The config file name is fixed under the app's files directory, and the file is read back
        // to check what the service wrote.
        String config = new String(Files.readAllBytes(new File(app.getFilesDir(), "configuration/config.ovpn").toPath()));
        // The config must open with client and the saved protocol, name the user's certificate and
        // key, and point remote at the saved address and port. It must end with nobind followed by
        // the stored options.
        assertTrue(config, config.startsWith("client\nproto udp\n"));
        assertTrue(config, config.contains("\ncert booted.crt\nkey booted.key\nremote de2.vpnservice.example 1194 \n"));
        assertTrue(config, config.endsWith("\nnobind\nverb 4"));
        // Creating ConfigConverter with that intent starts the connection, and once the looper
        // idles the VPN status must be CONNECTED.
        Robolectric.buildActivity(ConfigConverter.class, intent).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CONNECTED", VpnStatus.mLaststate);
    }

    @Test
    public void bootConnectsToTheFavouriteServer() throws Exception {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runStartedService();
        assertConnectsToBerlin();
    }

    @Test
    public void withoutNetworkTheAlarmRetriesIn20Seconds() throws Exception {
        // The current network is kept so it can be put back before the alarm fires.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the service must skip connecting and set a retry alarm instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runStartedService();
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time is allowed to be up to 1000 ms off 20000 ms from now, to cover the time
        // the test itself takes.
        assertEquals(20000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 1000);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Sending the alarm's PendingIntent and idling the looper lets the service be started
        // again, this time with the network back.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        assertConnectsToBerlin();
    }

    @Test
    public void bootDoesNothingWithoutTheSettingOrAFavourite() {
        // Each condition alone stops boot handling before any service starts: first the setting
        // turned off, then the setting on but with no favourite.
        settings.edit().putBoolean("reconnectOnBoot", false).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        settings.edit().putBoolean("reconnectOnBoot", true).remove("favouriteServer").commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
