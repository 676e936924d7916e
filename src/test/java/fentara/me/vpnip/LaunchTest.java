/*
 * Tests MyActivity, the launcher: its login button, the dialog shown for a "reconnect" extra, the
 * toast when no network is active, and signing in automatically from a username and password
 * remembered in the SavedInformation preferences. Each test starts from TestSupport.reset.
 * launchAndWait drives the launcher through a rotation while it signs in and returns the single
 * screen it started. The second test uses it to compare which screen follows before and after the
 * account's password is changed through ProviderApi.
 */
package fentara.me.vpnip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.branerel.pty.ltd.R;

import fentara.me.vpnip.activitys.MyActivity;
import fentara.me.vpnip.activitys.SignIn;
import fentara.me.vpnip.activitys.testMain;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import providerapi.ProviderApi;

/** The launcher screen, the reconnect notice, no network, and signing in by itself. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Starts MyActivity, rotates it while it signs in, and waits until it opens one other screen. */
    private static Intent launchAndWait() {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class);
        // The rotation is driven by TestSupport while the sign-in started by setup is still
        // running; the test then waits on the returned instance, not the one first built.
        MyActivity launch = TestSupport.rotateWhileLoading(controller, controller::setup);
        TestSupport.waitFor(launch::isFinishing);
        Intent next = shadowOf(launch).getNextStartedActivity();
        // A second call returning null proves exactly one screen was started, so the launcher did
        // not open both main and sign-in.
        assertNull(shadowOf(launch).getNextStartedActivity());
        return next;
    }

    @Test
    public void launchShowsLoginReconnectNoticeAndNetworkToast() {
        MyActivity launch = Robolectric.buildActivity(MyActivity.class).setup().get();
        // A plain launch shows no dialog; the "Failed to connect" dialog appears only with the
        // reconnect extra below.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch.findViewById(R.id.btnLogin).performClick();
        assertEquals(SignIn.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());

        Intent reconnect = new Intent(RuntimeEnvironment.getApplication(), MyActivity.class).putExtra("reconnect", "yes");
        Robolectric.buildActivity(MyActivity.class, reconnect).setup();
        assertEquals("Failed to connect", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        ActivityController<MyActivity> offline = Robolectric.buildActivity(MyActivity.class);
        // The active network is cleared on the controller's activity before setup, so the check
        // made while the activity is created sees no network.
        shadowOf((ConnectivityManager) offline.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        offline.setup();
        assertEquals("Trouble accessing the internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberedPasswordSignsInByItselfUntilItIsChanged() {
        // The remembered password has a space.
        TestSupport.newUser("launchuser", "Launch 123", 12);
        // commit writes synchronously, so the launcher finds the username and the remembered
        // password under "ch" on its first start.
        RuntimeEnvironment.getApplication().getSharedPreferences("SavedInformation", Context.MODE_PRIVATE).edit()
                .putString("username", "launchuser").putString("ch", "Launch 123").commit();
        Intent main = launchAndWait();
        assertEquals(testMain.class.getName(), main.getComponent().getClassName());
        CountryList list = main.getParcelableExtra("CountryList");
        // The 12 membership days given to newUser come back formatted as "12 days".
        assertEquals("12 days", list.daysleft);
        assertEquals(6, list.asNameCountry.length);

        // Adding the user again with a new password makes the remembered "Launch 123" wrong, so
        // the launcher opens SignIn with a toast instead of the main screen.
        ProviderApi.addUser("launchuser", "Changed123", "launchuser@mail.example");
        assertEquals(SignIn.class.getName(), launchAndWait().getComponent().getClassName());
        assertEquals("Your Password is changed", ShadowToast.getTextOfLatestToast());
    }
}
