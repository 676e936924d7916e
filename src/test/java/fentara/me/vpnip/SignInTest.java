/*
 * Tests the SignIn screen against ProviderApi accounts made by TestSupport.newUser. A successful
 * sign-in yields an intent for the main screen carrying a CountryList, stores a cookie, the
 * username and the password in SavedInformation, and unpacks certificate, key and config files
 * into the app's configuration directory. Other tests cover sign-in continuing across a rotation,
 * the toasts for blank fields and a wrong password, and forgot password, which resets known
 * accounts and answers unknown ones with a dialog message.
 */
package fentara.me.vpnip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.branerel.pty.ltd.R;

import java.io.File;
import java.util.Arrays;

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

/** Sign in and forgot password, from the SignIn screen. */
@RunWith(AppTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void signInUnpacksKeysAndOpensMainWithServersAndMembership() {
        TestSupport.newUser("signinuser", "Signin123", 30);
        Intent main = TestSupport.signInIntent("signinuser", "Signin123");
        assertEquals(testMain.class.getName(), main.getComponent().getClassName());
        CountryList list = main.getParcelableExtra("CountryList");
        assertArrayEquals(new String[] {"Amsterdam", "Berlin", "Frankfurt", "London", "Los Angeles", "New York"}, list.asNameCountry);
        // Flag codes line up with names by index: Berlin at index 1 has "de".
        assertEquals("de", list.asLinkflag[1]);
        assertEquals("Premium", list.membership);
        assertEquals("30 days", list.daysleft);
        // A member gets status 1, while the newly registered user without membership in
        // RegisterTest gets 2.
        assertEquals(1, list.status);

        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences saved = app.getSharedPreferences("SavedInformation", Context.MODE_PRIVATE);
        // The cookie is checked through ProviderApi rather than against a fixed value.
        assertTrue(ProviderApi.cookieValid(saved.getString("cookie", "")));
        assertEquals("signinuser", saved.getString("username", ""));
        assertEquals("Signin123", saved.getString("password", ""));
        String[] keys = new File(app.getFilesDir(), "configuration").list();
        // File.list gives no fixed order, so the names are sorted before comparing; the per-user
        // files are named after the username.
        Arrays.sort(keys);
        assertArrayEquals(new String[] {"ca.crt", "dh2048.pem", "signinuser.crt", "signinuser.key", "signinuser.ovpn"}, keys);
    }

    @Test
    public void signInGoesOnInTheScreenRotatedWhileItWorks() {
        TestSupport.newUser("rotator", "Rotate123", 30);
        ActivityController<SignIn> controller = Robolectric.buildActivity(SignIn.class).setup();
        SignIn signIn = controller.get();
        TestSupport.type(signIn, "rotator", "Rotate123");
        // The sign-in click runs while the screen rotates; the rotated instance is the one that
        // finishes and starts the main screen.
        SignIn rotated = TestSupport.rotateWhileLoading(controller, () -> signIn.clickSignIn(null));
        TestSupport.waitFor(rotated::isFinishing);
        assertEquals(testMain.class.getName(), shadowOf(rotated).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInRefusesBlankFieldsAndWrongPassword() {
        TestSupport.newUser("blankuser", "Blank123", 5);
        // A blank username is reported even though the password is valid; null means no screen was
        // started.
        assertNull(TestSupport.signInIntent("", "Blank123"));
        assertEquals("Username field is blank", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.signInIntent("blankuser", ""));
        assertEquals("Password field is blank", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.signInIntent("blankuser", "Wrong123"));
        assertEquals("Username or Password incorrect", ShadowToast.getTextOfLatestToast());
    }

    /** Types the username, confirms the reset and returns the message the screen shows (the last dialog). */
    private static String forgotPassword(String username) {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        ((EditText) signIn.findViewById(R.id.etUsername)).setText(username);
        signIn.clickForgotPassword(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting until myAsync is null lets the reset request finish and its result dialog
        // appear.
        TestSupport.waitFor(() -> signIn.myAsync == null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void forgotPasswordResetsKnownUsersOnly() {
        TestSupport.newUser("forgetful", "Forget123", -1);
        // An empty username ends with a toast; the helper's return value is ignored here.
        forgotPassword("");
        assertEquals("Please enter username to continue", ShadowToast.getTextOfLatestToast());
        assertTrue(forgotPassword("forgetful").startsWith("Reset Successful."));
        // After the reset, the old password no longer signs in.
        assertNull(TestSupport.signInIntent("forgetful", "Forget123"));
        assertEquals("No account with that username.", forgotPassword("nobodyhere"));
    }
}
