/*
 * Tests the Settings screen, opened from the drawer after a 30-day member signs in, on a 360 by
 * 640 dp screen so its lists are laid out. Option lines typed into a field are validated,
 * deduplicated, listed, removed and stored in SavedInformation as a JSON object keyed by index.
 * The lines are appended to the generated config.ovpn when a server is picked on the Connection
 * screen. The second test covers clearing recent servers, the remembered-password box, picking a
 * favourite server from a dialog and the sound chooser, checking the "settings" and
 * "SavedInformation" preferences across reopening the screen.
 */
package fentara.me.vpnip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branerel.pty.ltd.R;

import java.io.File;
import java.nio.file.Files;

import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.fragments.SelectCountry;
import fentara.me.vpnip.items.Country;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: OpenVPN option lines, recent servers, remembered password, favourite server and sound. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a common phone: Settings' option list gets room on screen
public class SettingsTest {

    private testMain main;

    @Before
    public void openSettings() {
        TestSupport.reset();
        TestSupport.newUser("options", "Options12", 30);
        main = TestSupport.signIn("options", "Options12");
        TestSupport.openScreen(main, "Settings");
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private void add(String line) {
        ((EditText) view(R.id.etOpenVPNDirection)).setText(line);
        view(R.id.btnAddToConfig).performClick();
        // Idling lets the list adapter's update run before the test reads rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String row(int position) {
        ListView list = (ListView) view(R.id.lvNewConfigs);
        // getChildAt returns on-screen children only, so every row must fit on screen, which the
        // screen-size qualifier provides.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvConfig)).getText().toString();
    }

    private SharedPreferences saved() {
        return main.getSharedPreferences("SavedInformation", 0);
    }

    private String setting(String name) {
        return main.getSharedPreferences("settings", 0).getString(name, null);
    }

    @Test
    public void optionLinesAreCheckedListedTappedDeletedKeptAndUsed() throws Exception {
        add("route 10.8.0.0 255.255.0.0 net_gateway");
        add("float");
        // "float" is refused with a toast and is not added to the list.
        assertEquals("Not a valid openvpn option", ShadowToast.getTextOfLatestToast());
        add("route 10.8.0.0 255.255.0.0 net_gateway");
        assertEquals("Config already exist", ShadowToast.getTextOfLatestToast());
        add("tun-mtu 1400");
        add("verb 4");
        ListView list = (ListView) view(R.id.lvNewConfigs);
        assertEquals(3, list.getCount());
        // Keys run from 0 in the order lines were added; the refused and duplicate lines are
        // absent.
        assertEquals("{\"0\":\"route 10.8.0.0 255.255.0.0 net_gateway\",\"1\":\"tun-mtu 1400\",\"2\":\"verb 4\"}",
                saved().getString("config", ""));

        // Tapping a row shows its whole line as a toast.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("route 10.8.0.0 255.255.0.0 net_gateway", ShadowToast.getTextOfLatestToast());
        // Deleting row 1 removes "tun-mtu 1400", and "verb 4" moves up to row 1.
        list.getChildAt(1).findViewById(R.id.ibDeleteConfig).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        assertEquals("verb 4", row(1));

        TestSupport.openScreen(main, "Connection");
        // Leaving Settings rewrites the stored object, re-keyed from 0 after the deletion.
        assertEquals("{\"0\":\"route 10.8.0.0 255.255.0.0 net_gateway\",\"1\":\"verb 4\"}", saved().getString("config", ""));
        // With no recent servers, positions 0 and 1 are the headers and position 3 is Berlin;
        // picking it writes config.ovpn, which ends with the stored lines after "nobind".
        SelectCountry.journalListView.performItemClick(null, 3, 3);
        String config = new String(Files.readAllBytes(new File(main.getFilesDir(), "configuration/config.ovpn").toPath()));
        assertTrue(config, config.endsWith("\nnobind\nroute 10.8.0.0 255.255.0.0 net_gateway\nverb 4"));

        TestSupport.openScreen(main, "Settings");
        // Reopening Settings reloads both lines from storage in their stored order.
        assertEquals(2, ((ListView) view(R.id.lvNewConfigs)).getCount());
        assertEquals("route 10.8.0.0 255.255.0.0 net_gateway", row(0));
        assertEquals("verb 4", row(1));
    }

    @Test
    public void recentServersPasswordFavouriteServerAndSound() {
        TestSupport.openScreen(main, "Connection");
        // Position 2 is Amsterdam, the first row under ALL SERVERS; picking it places Amsterdam at
        // position 1, the first recent row.
        SelectCountry.journalListView.performItemClick(null, 2, 2);
        assertEquals("Amsterdam", ((Country) SelectCountry.journalListView.getItemAtPosition(1)).getNameCountry());
        TestSupport.openScreen(main, "Settings");
        view(R.id.btnClearServers).performClick();
        assertEquals("Recent Servers were cleared", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(R.id.cbSaveUsernamePassword)).performClick();
        TestSupport.openScreen(main, "Connection");
        // After clearing, position 1 is the ALL SERVERS header again.
        assertEquals("ALL SERVERS", SelectCountry.journalListView.getItemAtPosition(1));
        assertEquals("Options12", saved().getString("ch", ""));

        TestSupport.openScreen(main, "Settings");
        assertTrue(((CheckBox) view(R.id.cbSaveUsernamePassword)).isChecked());
        ((CheckBox) view(R.id.cbReconnectOnReboot)).performClick();
        // Checking reconnect-on-reboot with no favourite server chosen prompts with this toast.
        assertEquals("Please choose your favourite server.", ShadowToast.getTextOfLatestToast());
        view(R.id.bChooseServer).performClick();
        // Item 3 in the server dialog is London; its protocol, port and address are stored along
        // with its name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("Server: London", ((TextView) view(R.id.tbChooseServer)).getText().toString());
        assertEquals("London", setting("favouriteServer"));
        assertEquals("udp 1194 gb1.vpnservice.example", setting("proto") + " " + setting("port") + " " + setting("address"));

        ((CheckBox) view(R.id.cbConnectionSound)).performClick();
        view(R.id.bChooseSound).performClick();
        // The negative button stores an empty sound file name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", setting("sound_file"));
        // A picked sound whose provider gives no file path leaves the stored sound as it was.
        view(R.id.bChooseSound).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The result is delivered to the intent the positive button started, as RESULT_OK with a
        // downloads content URI.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://downloads/audio/7")));
        assertEquals("", setting("sound_file"));

        TestSupport.openScreen(main, "Connection");
        TestSupport.openScreen(main, "Settings");
        // Both boxes and the favourite server are restored from storage when Settings opens again.
        assertTrue(((CheckBox) view(R.id.cbReconnectOnReboot)).isChecked());
        assertTrue(((CheckBox) view(R.id.cbConnectionSound)).isChecked());
        assertEquals("Server: London", ((TextView) view(R.id.tbChooseServer)).getText().toString());
        ((CheckBox) view(R.id.cbSaveUsernamePassword)).performClick();
        TestSupport.openScreen(main, "Connection");
        // Unchecking the box stores "ch" as an empty string; the default "x" would come back if
        // the key had been removed.
        assertEquals("", saved().getString("ch", "x"));
    }
}
