/*
 * Drives the account screens end to end. Each test creates a user, signs in to get testMain, opens
 * a drawer entry and reads that screen's views. Where a screen starts a background task, the test
 * waits until the screen's myAsync is null again. ProviderApi is seeded here with payments, and
 * later sign-in attempts show what the server stored.
 */
package fentara.me.vpnip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.branerel.pty.ltd.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashSet;
import java.util.Set;

import fentara.me.vpnip.activitys.SignIn;
import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.fragments.BuyNowActivity;
import fentara.me.vpnip.fragments.PaymentsActivity;
import fentara.me.vpnip.fragments.ProfileActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import providerapi.ProviderApi;

/** Profile, Payments, Buy Now and Support, opened from the main screen's drawer. */
@RunWith(AppTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() {
        // The runner keeps ProviderApi outside each sandbox, so without a reset users and payments
        // from earlier tests would remain.
        TestSupport.reset();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void paymentsShowOnePageEachWithIndicator() {
        // The passwords here have a space.
        TestSupport.newUser("scrpayer", "Payer 123", 30);
        // Two payments should give exactly two pager pages, each showing one payment's date,
        // membership, type and amount.
        ProviderApi.addPayment("scrpayer", "Monthly", "Card", "2024-01-05", "9.99");
        ProviderApi.addPayment("scrpayer", "Yearly", "Transfer", "2024-02-05", "89.99");
        testMain main = TestSupport.signIn("scrpayer", "Payer 123");
        PaymentsActivity payments = (PaymentsActivity) TestSupport.openScreen(main, "Payments");
        // The test waits here until myAsync is null, which it takes as GetPayments having finished
        // and filled the pager.
        TestSupport.waitFor(() -> payments.myAsync == null);

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Pages are collected into a set so the check does not depend on the order of the pager's
        // child views.
        Set<String> pages = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            pages.add(text(page, R.id.tvPayDate) + " " + text(page, R.id.tvPayMembership) + " "
                    + text(page, R.id.tvPayType) + " " + text(page, R.id.tvPayAmount));
        }
        assertEquals(Set.of("2024-01-05 Monthly Card 9.99", "2024-02-05 Yearly Transfer 89.99"), pages);
        // The indicator is bound to the pager: choosing a dot turns the page.
        ((CirclePageIndicator) main.findViewById(R.id.indicator)).setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void noPaymentsPageOpensBuyNowWhosePlansShowAmountAndTerm() {
        TestSupport.newUser("scrbuyer", "Buyer123", -1);
        testMain main = TestSupport.signIn("scrbuyer", "Buyer123");
        PaymentsActivity payments = (PaymentsActivity) TestSupport.openScreen(main, "Payments");
        TestSupport.waitFor(() -> payments.myAsync == null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());

        // The empty page's button puts Buy Now into fragment2. Idling the main looper lets that
        // fragment transaction run before the lookup.
        pager.findViewById(R.id.btnEmptyPayment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BuyNowActivity buy = (BuyNowActivity) main.getFragmentManager().findFragmentById(R.id.fragment2);
        TestSupport.waitFor(() -> buy.myAsync == null);
        Spinner spinner = (Spinner) main.findViewById(R.id.spnMembership);
        Set<Object> titles = new HashSet<>();
        int yearly = -1;
        // No spinner order is assumed: titles go into a set, and Yearly's position is found by
        // search.
        for (int i = 0; i < spinner.getCount(); i++) {
            titles.add(spinner.getItemAtPosition(i));
            if ("Yearly".equals(spinner.getItemAtPosition(i))) yearly = i;
        }
        assertEquals(Set.of("Monthly", "Half-yearly", "Yearly"), titles);
        // Selecting Yearly fires onItemSelected, which copies that plan's amount and term into the
        // two text views checked next.
        spinner.setSelection(yearly);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("89.99", text(main.getWindow().getDecorView(), R.id.tvBuyAmount));
        assertEquals("12 Months", text(main.getWindow().getDecorView(), R.id.tvBuyTerm));

        // Logout pops Payments and Buy Now off the back stack; neither loads again, so it reaches SignIn.
        TestSupport.openScreen(main, "Logout");
        // This becomes true once testMain is finished after SignIn has been started.
        TestSupport.waitFor(main::isFinishing);
        assertEquals(SignIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileChangesPasswordOnlyWhenTheRulesAreMet() {
        // The passwords here have a space.
        TestSupport.newUser("scrprofile", "Profile 1", 30);
        testMain main = TestSupport.signIn("scrprofile", "Profile 1");
        ProfileActivity profile = (ProfileActivity) TestSupport.openScreen(main, "Profile");
        View screen = profile.getView();
        assertEquals("scrprofile", text(screen, R.id.tvProfileUsername));
        assertEquals("Premium", text(screen, R.id.tvProfileMembership));
        assertEquals("30 days", text(screen, R.id.tvProfileDaysLeft));

        // Each row holds the new password, the confirmation and the expected toast. The rows
        // follow changePassword's order: both fields empty, then a mismatch, then a failed
        // pattern.
        String[][] refused = {
                {"", "", "Password is empty\nConfirm Password field is empty"},
                {"Changed12", "Changed13", "Passwords do not match"},
                {"changed", "changed", "Password should be 7 Characters in Length, contain UpperCase and Numbers"}};
        for (String[] c : refused) {
            ((EditText) screen.findViewById(R.id.etProfileNewPassword)).setText(c[0]);
            ((EditText) screen.findViewById(R.id.etProfileConfirmPassword)).setText(c[1]);
            screen.findViewById(R.id.btnChangePassword).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A refused attempt must not start GetUpdatePassword, so myAsync is still null.
            assertNull("nothing sent", profile.myAsync);
        }

        ((EditText) screen.findViewById(R.id.etProfileNewPassword)).setText("Changed 12");
        ((EditText) screen.findViewById(R.id.etProfileConfirmPassword)).setText("Changed 12");
        screen.findViewById(R.id.btnChangePassword).performClick();
        assertNotNull(profile.myAsync);
        TestSupport.waitFor(() -> profile.myAsync == null);
        assertEquals("Password updated", ShadowToast.getTextOfLatestToast());
        // Sign-in with the old password now fails and with the new one succeeds, which shows the
        // server stored the change.
        assertNull(TestSupport.signInIntent("scrprofile", "Profile 1"));
        assertNotNull(TestSupport.signInIntent("scrprofile", "Changed 12"));
    }

    @Test
    public void supportShowsItsHelpText() {
        TestSupport.newUser("scrsupport", "Support1", 30);
        testMain main = TestSupport.signIn("scrsupport", "Support1");
        View screen = TestSupport.openScreen(main, "Support").getView();
        // The text is compared with the string resource rather than a literal, so the test follows
        // any change to the help text.
        assertEquals(main.getString(R.string.screens_support_text), text(screen, R.id.tvSupport));
    }
}
