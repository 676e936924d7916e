package fentara.me.vpnip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branerel.pty.ltd.R;

import java.io.File;
import java.nio.file.Files;

import de.blinkt.openvpn.activities.ConfigConverter;
import de.blinkt.openvpn.activities.DisconnectVPN;
import de.blinkt.openvpn.core.VpnStatus;
import fentara.me.vpnip.activitys.HardDisconnectVPN;
import fentara.me.vpnip.activitys.MyActivity;
import fentara.me.vpnip.activitys.SignIn;
import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.fragments.SelectCountry;
import fentara.me.vpnip.items.Country;
import fentara.me.vpnip.receivers.VpnConnectService;
import fentara.me.vpnip.util.PreferenceManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import providerapi.ProviderApi;

/** Connect, disconnect, logout and the reconnect notice, with the VPN engine stand-in. */
@RunWith(AppTestRunner.class)
public class VpnSessionTest {

    private ActivityController<testMain> controller;
    private testMain main;
    private SelectCountry country;

    @Before
    public void signIn() {
        TestSupport.reset();
        TestSupport.newUser("tunnel", "Tunnel12", 30);
        controller = Robolectric.buildActivity(testMain.class, TestSupport.signInIntent("tunnel", "Tunnel12")).setup();
        main = controller.get();
        country = (SelectCountry) main.getFragmentManager().findFragmentById(R.id.fragment2);
        TestSupport.waitFor(() -> country.myAsync == null);
    }

    private String slider() {
        return country.btnSlider.getText().toString();
    }

    /** Taps the server with that name in ALL SERVERS, the last section. */
    private void tap(String name) {
        ListView list = SelectCountry.journalListView;
        int position = list.getCount() - 1;
        while (!(list.getItemAtPosition(position) instanceof Country)
                || !((Country) list.getItemAtPosition(position)).getNameCountry().equals(name)) {
            position--;
        }
        list.performItemClick(null, position, position);
    }

    /** Creates the activity the app started last of those not yet run; it must be of that class. */
    private Activity startNext(Class<? extends Activity> expected) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, intent).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void connect() {
        tap("Frankfurt");
        startNext(ConfigConverter.class);
        TestSupport.waitFor(() -> slider().equals("Connected") && country.myAsync == null);
    }

    @Test
    public void tappingAServerConnectsWithItsConfig() throws Exception {
        main.getSharedPreferences("SavedInformation", 0).edit().putString("config", "{\"0\":\"auth-nocache\"}").commit();
        connect();
        String config = new String(Files.readAllBytes(new File(main.getFilesDir(), "configuration/config.ovpn").toPath()));
        assertTrue(config, config.contains("proto tcp\n"));
        assertTrue(config, config.contains("\nremote de1.vpnservice.example 443 \n"));
        assertTrue(config, config.contains("\ncert tunnel.crt\nkey tunnel.key\n"));
        assertTrue(config, config.endsWith("\nauth-nocache"));
        assertEquals("CONNECTED", VpnStatus.mLaststate);
        assertEquals("127.0.0.1", country.tvIPAddress.getText().toString());
        assertEquals("United States", country.tvCountrySlide.getText().toString());
        assertEquals("RECENT SERVERS", SelectCountry.journalListView.getItemAtPosition(0));
        assertEquals("Frankfurt", ((Country) SelectCountry.journalListView.getItemAtPosition(1)).getNameCountry());
    }

    @Test
    public void withoutTheUsersKeyAuthenticationFails() {
        assertTrue(new File(main.getFilesDir(), "configuration/tunnel.key").delete());
        tap("Frankfurt");
        startNext(ConfigConverter.class);
        assertEquals("AUTH_FAILED", VpnStatus.mLaststate);
        assertEquals("Authentication failed", slider());
    }

    @Test
    public void tappingAServerWhileConnectedDisconnects() {
        connect();
        tap("London");
        Activity disconnect = startNext(DisconnectVPN.class);
        assertEquals("de.blinkt.openvpn.DISCONNECT_VPN", disconnect.getIntent().getAction());
        TestSupport.waitFor(() -> slider().equals("Disconnected") && country.myAsync == null);
        assertEquals("NOPROCESS", VpnStatus.mLaststate);
        assertEquals("", SelectCountry.selectedCountry);
        assertFalse(SelectCountry.check);
        // London did not join the recent servers: ALL SERVERS follows Frankfurt.
        assertEquals("ALL SERVERS", SelectCountry.journalListView.getItemAtPosition(2));
    }

    private static void reconnecting(int times) {
        for (int i = 0; i < times; i++) {
            VpnStatus.updateStateString("RECONNECTING", "");
        }
    }

    @Test
    public void thirdReconnectingOpensTheFailureNotice() {
        Robolectric.buildService(VpnConnectService.class).create();
        reconnecting(2);
        assertNull(shadowOf(main).getNextStartedActivity());
        reconnecting(1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(testMain.class.getName(), intent.getComponent().getClassName());
        controller.newIntent(intent);
        assertEquals("Failed to connect", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        controller.pause().stop().destroy();
        reconnecting(3);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra("reconnect"));
    }

    @Test
    public void logoutEndsTheTunnelAndTheSession() {
        connect();
        TestSupport.registerVpnService();
        PreferenceManager.getInstance(main).storeBooleanToSettings(PreferenceManager.RECONNECT, true);
        SharedPreferences saved = main.getSharedPreferences("SavedInformation", 0);
        saved.edit().putString("ch", "yes").commit();
        String cookie = saved.getString("cookie", "");
        assertTrue(ProviderApi.cookieValid(cookie));

        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        ViewGroup panel = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ViewGroup logout = (ViewGroup) panel.getChildAt(panel.getChildCount() - 1);
        assertEquals("Logout", ((TextView) logout.getChildAt(1)).getText().toString());
        // The screen is rotated while the logout request is open.
        testMain rotated = TestSupport.rotateWhileLoading(controller, logout::performClick);
        TestSupport.waitFor(rotated::isFinishing);

        // Robolectric hands out the started activities last first.
        assertEquals(SignIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Activity hard = startNext(HardDisconnectVPN.class);
        assertEquals("NOPROCESS", VpnStatus.mLaststate);
        assertTrue(hard.isFinishing());
        Intent service = shadowOf(main).getNextStartedService();
        while (!service.hasExtra("destroy_service")) {
            service = shadowOf(main).getNextStartedService();
        }
        assertFalse(PreferenceManager.getInstance(main).getBooleanFromSettings(PreferenceManager.RECONNECT));
        assertEquals("", saved.getString("password", null));
        assertEquals("", saved.getString("ch", null));
        assertFalse(ProviderApi.cookieValid(cookie));
    }
}
