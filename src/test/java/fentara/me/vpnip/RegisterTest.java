/*
 * Tests RegisterActivity. Each attempt fills the fields, runs the register click while TestSupport
 * rotates the screen, waits for the request on the rotated instance to finish, and returns
 * whatever activity that instance started. Refusals show as toasts and start nothing. A valid
 * registration opens the main screen marked as a new user, whose country list reports six servers,
 * membership "None", "0 days" and status 2. ProviderApi is started again after every reset.
 */
package fentara.me.vpnip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.branerel.pty.ltd.R;

import fentara.me.vpnip.activitys.RegisterActivity;
import fentara.me.vpnip.activitys.testMain;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import providerapi.ProviderApi;

/** Registering from the Register screen. */
@RunWith(AppTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        ProviderApi.start();
    }

    /**
     * Fills the form, presses Register, rotates the screen while the request is open, waits, and
     * returns the screen it opened (or null).
     */
    private static Intent register(String username, String email, String password, String confirm) {
        // setup runs first so the form's fields exist before text is typed into them.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity form = controller.get();
        ((EditText) form.findViewById(R.id.etRegisterUsername)).setText(username);
        ((EditText) form.findViewById(R.id.etRegisterEmail)).setText(email);
        ((EditText) form.findViewById(R.id.etRegisterPassword)).setText(password);
        ((EditText) form.findViewById(R.id.etRegisterConfirmPassword)).setText(confirm);
        // The click runs inside rotateWhileLoading so the request is still open across the
        // configuration change; reg is the instance after rotation, whose myAsync and started
        // activity are checked.
        RegisterActivity reg = TestSupport.rotateWhileLoading(controller, () -> form.clickRegister(null));
        TestSupport.waitFor(() -> reg.myAsync == null);
        // Gives null when registration was refused and no screen was started.
        return shadowOf(reg).getNextStartedActivity();
    }

    @Test
    public void registerRefusesBadFieldsAndTakenNames() {
        // Blank fields produce one toast that lists each problem on its own line, in the order
        // username, password, confirm password, email.
        assertNull(register("", "", "", ""));
        assertEquals("Username is empty\nPassword is empty\nConfirm Password field is empty\nEmail field is empty",
                ShadowToast.getTextOfLatestToast());
        assertNull(register("regbad", "regbad@mail.example", "Regbad123", "Regbad124"));
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        // Both fields match here, so the toast comes from the password rule: seven characters with
        // upper case and numbers, which "regbad" fails.
        assertNull(register("regbad", "regbad@mail.example", "regbad", "regbad"));
        assertEquals("Password should be 7 Characters in Length, contain UpperCase and Numbers", ShadowToast.getTextOfLatestToast());
        TestSupport.newUser("regtaken", "Taken123", -1);
        // The account made just above holds this username; the toast asks for a different username
        // and a different email on separate lines.
        assertNull(register("regtaken", "regtaken@mail.example", "Other123", "Other123"));
        assertEquals("Please choose a different username\nPlease choose a different email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerSignsInAndOpensPaymentsWithoutMembership() {
        // A password containing a space passes the rules, so spaces are accepted.
        Intent main = register("RegNew", "regnew@mail.example", "Regnew 123", "Regnew 123");
        assertEquals(testMain.class.getName(), main.getComponent().getClassName());
        assertEquals("yes", main.getStringExtra("newuser"));
        testMain screen = Robolectric.buildActivity(testMain.class, main).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        // The pager's adapter is set once the main screen has loaded, after which
        // testMain.countryList holds the list read below.
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        CountryList list = testMain.countryList;
        assertEquals(6, list.asNameCountry.length);
        assertEquals("None", list.membership);
        assertEquals("0 days", list.daysleft);
        assertEquals(2, list.status);
    }
}
