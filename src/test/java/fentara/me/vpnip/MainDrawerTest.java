/*
 * Signs a 30-day member in before each test and drives the main screen's drawer by item title
 * through TestSupport.openScreen. The drawer panel is taken as the last child of the content view,
 * and the fragment shown is read from the fragment2 container. One test walks every item, checking
 * the fragment class, the action bar title, the closed drawer and one more back-stack entry per
 * new screen. The other shows that Payments is refused without a network and that the back key
 * first closes an open drawer and only then finishes the activity.
 */
package fentara.me.vpnip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.branerel.pty.ltd.R;

import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.fragments.PaymentsActivity;
import fentara.me.vpnip.fragments.ProfileActivity;
import fentara.me.vpnip.fragments.SelectCountry;
import fentara.me.vpnip.fragments.SettingsActivity;
import fentara.me.vpnip.fragments.SupportActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The main screen's drawer opens each screen with its title; back closes it, then the screen. */
@RunWith(AppTestRunner.class)
public class MainDrawerTest {

    private testMain main;
    private ViewGroup panel;

    @Before
    public void signIn() {
        TestSupport.reset();
        TestSupport.newUser("drawer", "Drawer12", 30);
        main = TestSupport.signIn("drawer", "Drawer12");
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        // Assumes the drawer panel is the last child added to android.R.id.content; if that order
        // changes, the isShown checks would test the wrong view.
        panel = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private Fragment shown() {
        return main.getFragmentManager().findFragmentById(R.id.fragment2);
    }

    @Test
    public void eachItemOpensItsScreenAndClosesTheDrawer() {
        assertTrue(shown() instanceof SelectCountry);
        assertFalse(panel.isShown());
        // Each row holds the drawer item title, the fragment class expected in fragment2 and the
        // action bar title; Connection shows SelectCountry under the title "VPNIP".
        Object[][] screens = {
                {"Settings", SettingsActivity.class, "Settings"},
                {"Profile", ProfileActivity.class, "Profile"},
                {"Payments", PaymentsActivity.class, "Payments"},
                {"Support", SupportActivity.class, "Support"},
                {"Connection", SelectCountry.class, "VPNIP"},
        };
        // Counting starts from whatever entries sign-in left, so the loop checks one increment per
        // screen rather than absolute counts.
        int entries = main.getFragmentManager().getBackStackEntryCount();
        for (Object[] screen : screens) {
            TestSupport.openScreen(main, (String) screen[0]);
            assertEquals(screen[1], shown().getClass());
            assertEquals(screen[2], main.getActionBar().getTitle());
            assertFalse(panel.isShown());
            assertEquals(++entries, main.getFragmentManager().getBackStackEntryCount());
            if (shown() instanceof PaymentsActivity) {
                PaymentsActivity payments = (PaymentsActivity) shown();
                // Payments starts a request; waiting for myAsync to become null lets it finish
                // before the next screen replaces the fragment.
                TestSupport.waitFor(() -> payments.myAsync == null);
            }
        }

        // The screen already shown is not pushed again; the drawer still closes.
        Fragment connection = shown();
        TestSupport.openScreen(main, "Connection");
        assertEquals(connection, shown());
        assertEquals(entries, main.getFragmentManager().getBackStackEntryCount());
        assertFalse(panel.isShown());
    }

    @Test
    public void paymentsNeedTheNetworkAndBackClosesTheDrawerFirst() {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening Payments is refused with a toast, SelectCountry stays
        // shown and the drawer stays open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestSupport.openScreen(main, "Payments");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof SelectCountry);
        assertTrue(panel.isShown());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press closes the drawer and is consumed without finishing the activity;
        // the second press finishes it.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(panel.isShown());
        assertFalse(main.isFinishing());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(main.isFinishing());
    }
}
