package fentara.me.vpnip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import com.branerel.pty.ltd.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;
import fentara.me.vpnip.activitys.SignIn;
import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.fragments.SelectCountry;
import fentara.me.vpnip.items.Country;
import fentara.me.vpnip.util.PreferenceManager;
import fentara.me.vpnip.util.Util;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import providerapi.ProviderApi;

/** What the tests share: the web API stand-in, waiting for AsyncTasks, signing in, the VPN binder. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Forgets what the app keeps in static fields, as a new process would: the preference and
     * network singletons hold the previous test's Context; the server lists and the VPN engine's
     * state and listeners outlive it.
     */
    public static void reset() {
        try {
            for (Class<?> singleton : new Class<?>[] {PreferenceManager.class, Util.class}) {
                Field field = singleton.getDeclaredField("singleton");
                field.setAccessible(true);
                field.set(null, null);
            }
            Field listeners = VpnStatus.class.getDeclaredField("stateListeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        SelectCountry.recentServersList = new ArrayList<Country>();
        SelectCountry.selectedCountry = "";
        SelectCountry.check = false;
        SelectCountry.changeStatus = false;
        testMain.countryList = null;
        VpnStatus.mLaststate = "NOPROCESS";
    }

    /** Idles the main looper until the condition holds; AsyncTasks work on real threads meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the action, which sends a request, and recreates the screen as a rotation does while the
     * API stand-in holds the answer back; returns the new screen.
     */
    public static <T extends Activity> T rotateWhileLoading(ActivityController<T> controller, Runnable action) {
        synchronized (ProviderApi.class) {
            action.run();
            controller.recreate();
        }
        return controller.get();
    }

    /** Starts the API stand-in and a user of its own, with the given membership days (none if negative). */
    public static void newUser(String username, String password, int membershipDays) {
        ProviderApi.start();
        ProviderApi.addUser(username, password, username + "@mail.example");
        if (membershipDays >= 0) {
            ProviderApi.giveMembership(username, "Premium", membershipDays);
        }
    }

    /** Types the user's name and password into SignIn. */
    public static void type(SignIn signIn, String username, String password) {
        ((EditText) signIn.findViewById(R.id.etUsername)).setText(username);
        ((EditText) signIn.findViewById(R.id.etPassword)).setText(password);
        // SignIn hides the keyboard of the focused view; Robolectric keeps its own focus record.
        shadowOf(signIn).setCurrentFocus(signIn.findViewById(R.id.etPassword));
    }

    /** Types the user's name and password into SignIn, presses Sign in and waits for the screen it opens. */
    public static Intent signInIntent(String username, String password) {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        type(signIn, username, password);
        signIn.clickSignIn(signIn.findViewById(R.id.btnSignIn));
        waitFor(() -> signIn.myAsync == null);
        return shadowOf(signIn).getNextStartedActivity();
    }

    /** Signs in and shows testMain with the intent that sign in gave it. */
    public static testMain signIn(String username, String password) {
        Intent intent = signInIntent(username, password);
        if (intent == null) {
            throw new AssertionError("sign in opened nothing");
        }
        return Robolectric.buildActivity(testMain.class, intent).setup().get();
    }

    /**
     * Opens the drawer with the toolbar's navigation button, taps the shown row of that name and
     * returns the screen in fragment2 (the drawer panel is the content's last child).
     */
    public static Fragment openScreen(testMain main, String name) {
        Toolbar toolbar = main.findViewById(R.id.toolbar_actionbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        ViewGroup content = main.findViewById(android.R.id.content);
        ArrayList<View> found = new ArrayList<View>();
        content.getChildAt(content.getChildCount() - 1).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View text : found) {
            if (((TextView) text).getText().toString().equals(name) && text.isShown()) {
                ((View) text.getParent()).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                Fragment shown = main.getFragmentManager().findFragmentById(R.id.fragment2);
                if (shown instanceof SelectCountry) {
                    waitFor(() -> ((SelectCountry) shown).myAsync == null);
                }
                return shown;
            }
        }
        throw new AssertionError("no drawer row " + name + " shown");
    }

    /** Does Android's part of bindService for OpenVPNService: hands out the service's real binder. */
    public static void registerVpnService() {
        Application app = RuntimeEnvironment.getApplication();
        OpenVPNService service = Robolectric.setupService(OpenVPNService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), service.onBind(new Intent(app, OpenVPNService.class)));
    }
}
