/*
 * Tests the SelectCountry fragment on the main screen: the sectioned server list, the slider
 * panel's membership, days, IP and country, the recent-servers section filled by tapping rows, and
 * dragging the slider. Users are created and signed in through TestSupport, and every sign-in
 * waits for the fragment's request to finish. Rows are read by rendering each adapter position,
 * and tapped with touch events after being scrolled into view. restart tears the activity down and
 * resets process state, so only what the app stored survives into the next sign-in.
 */
package fentara.me.vpnip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branerel.pty.ltd.R;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;

import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.fragments.SelectCountry;
import fentara.me.vpnip.items.Country;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The sectioned server list with the slider's information, and swiping the slider. */
@RunWith(AppTestRunner.class)
public class ServerListTest {

    private ActivityController<testMain> controller;
    private SelectCountry country;

    @Before
    public void reset() {
        TestSupport.reset();
        // A finger works the screen: ListView selects nothing and scrolls to no row by itself.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    private void open(String username, int membershipDays) {
        TestSupport.newUser(username, "Servers12", membershipDays);
        signIn(username);
    }

    /** Ends the main screen and what the process kept, as a restart does, and signs in again. */
    private void restart(String username) {
        // The old activity is fully destroyed before reset clears process state, so nothing held
        // in memory reaches the new screen.
        controller.pause().stop().destroy();
        TestSupport.reset();
        signIn(username);
    }

    private void signIn(String username) {
        controller = Robolectric.buildActivity(testMain.class, TestSupport.signInIntent(username, "Servers12")).setup();
        country = (SelectCountry) controller.get().getFragmentManager().findFragmentById(R.id.fragment2);
        // Waits for the fragment's background request; the list and slider fields are read only
        // after it ends.
        TestSupport.waitFor(() -> country.myAsync == null);
    }

    /** The name of the drawable the image shows, e.g. "de". */
    private static String flag(ImageView image) {
        // Works only for drawables created from a resource id; the entry name is the resource's
        // name, such as "de".
        return image.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** What the list shows: header titles in brackets, then each server's name and flag. */
    private static String shown() {
        ListView list = SelectCountry.journalListView;
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convertView builds a fresh row for every position, so rows off
            // screen are read too. Header rows have no tvNameCountry and are a TextView
            // themselves, which gives "[title]".
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.tvNameCountry);
            rows.append(name == null ? "[" + ((TextView) row).getText() + "]"
                    : name.getText() + "/" + flag((ImageView) row.findViewById(R.id.ivFlag))).append(" ");
        }
        return rows.toString().trim();
    }

    /** Touches the row at that position as a finger would: down, up, and the click ListView posts. */
    private static void tap(int position) {
        ListView list = SelectCountry.journalListView;
        // setSelection scrolls the row into view; idling the looper lets layout run so getChildAt
        // finds the row by its offset from the first visible position.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the row's centre, 10 ms apart, make a tap; the click ListView posts runs
        // while the looper idles for 500 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static int positionOf(String name) {
        ListView list = SelectCountry.journalListView;
        // Searches from the last row so the entry under ALL SERVERS is found before any copy under
        // RECENT SERVERS; it assumes the name is listed.
        for (int i = list.getCount() - 1; ; i--) {
            if (list.getItemAtPosition(i) instanceof Country && ((Country) list.getItemAtPosition(i)).getNameCountry().equals(name)) {
                return i;
            }
        }
    }

    @Test
    public void aMemberSeesEveryServerAndTheSliderInformation() {
        open("member", 30);
        // Both headers appear even when there are no recent servers; the six servers follow in
        // order.
        assertEquals("[RECENT SERVERS] [ALL SERVERS] Amsterdam/nl Berlin/de Frankfurt/de London/gb Los Angeles/us New York/us", shown());
        assertEquals("Premium", country.tvMembershipType.getText().toString());
        assertEquals("30 days", country.tvRemainingDays.getText().toString());
        assertEquals("127.0.0.1", country.tvIPAddress.getText().toString());
        assertEquals("United States", country.tvCountrySlide.getText().toString());
        assertEquals("us", flag(country.ivCountrySlide));
        // The slider reports what the sign-in returned, and "Disconnected" while no VPN connection
        // is running.
        assertEquals("Disconnected", country.btnSlider.getText().toString());
    }

    @Test
    public void withoutMembershipNoServerIsListed() {
        // A user created with -1 days has no membership and sees both headers with no servers.
        open("unpaid", -1);
        assertEquals("[RECENT SERVERS] [ALL SERVERS]", shown());
    }

    @Test
    public void tappedServersJoinTheRecentServersOnceAndAtMostFiveAndAreKeptUntilCleared() {
        open("recent", 30);
        // Position 0 is the RECENT SERVERS header; tapping it starts nothing and adds nothing,
        // leaving 8 rows: two headers and six servers.
        tap(0);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(8, SelectCountry.journalListView.getCount());
        // Seven taps over six names: the second Amsterdam is not added again, and six distinct
        // servers exceed the limit of five, so Amsterdam drops out and Berlin through New York
        // remain in tap order.
        for (String name : new String[] {"Amsterdam", "Berlin", "Amsterdam", "Frankfurt", "London", "Los Angeles", "New York"}) {
            tap(positionOf(name));
        }
        assertEquals("[RECENT SERVERS] Berlin/de Frankfurt/de London/gb Los Angeles/us New York/us [ALL SERVERS] Amsterdam/nl"
                + " Berlin/de Frankfurt/de London/gb Los Angeles/us New York/us", shown());
        ListView list = SelectCountry.journalListView;
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After scrolling to the top, child 1 is the first recent row, confirming Berlin heads the
        // section.
        assertEquals("Berlin", ((TextView) list.getChildAt(1).findViewById(R.id.tvNameCountry)).getText().toString());

        // The recent section is unchanged after the restart, so it is kept in storage rather than
        // only in memory.
        restart("recent");
        assertEquals("[RECENT SERVERS] Berlin/de Frankfurt/de London/gb Los Angeles/us New York/us [ALL SERVERS] Amsterdam/nl"
                + " Berlin/de Frankfurt/de London/gb Los Angeles/us New York/us", shown());
        TestSupport.openScreen(controller.get(), "Settings");
        // Clearing from Settings and restarting leaves the recent section empty.
        controller.get().findViewById(R.id.btnClearServers).performClick();
        restart("recent");
        assertEquals("[RECENT SERVERS] [ALL SERVERS] Amsterdam/nl Berlin/de Frankfurt/de London/gb Los Angeles/us New York/us", shown());
    }

    /** Drags the slider button from y by dy and lets go. */
    private void swipe(float y, float dy) {
        long now = SystemClock.uptimeMillis();
        // x stays at 10 and only y changes; a negative dy drags upward.
        country.btnSlider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        country.btnSlider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        country.btnSlider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private int topMargin() {
        View panel = controller.get().findViewById(R.id.slideFragmentId);
        return ((LinearLayout.LayoutParams) panel.getLayoutParams()).topMargin;
    }

    @Test
    public void swipingTheSliderMovesTheInfoPanelAndTheNextStartKeepsIt() {
        open("slider", 30);
        // Heights are read after layout; the panel must be taller than the slider button for the
        // two margins checked below to differ.
        int panel = controller.get().findViewById(R.id.slideFragmentId).getHeight();
        int button = country.btnSlider.getHeight();
        assertTrue(panel > button && button > 0);
        // Dragging up 100 hides the panel, giving a top margin of minus the whole panel height;
        // dragging down shows it, leaving minus the button's height.
        swipe(300, -100);
        assertEquals(-panel, topMargin());
        swipe(300, 100);
        assertEquals(-button, topMargin());
        swipe(300, -100);
        // After hiding it again, the panel height is stored as "padding" in SavedInformation.
        assertEquals(panel, controller.get().getSharedPreferences("SavedInformation", 0).getInt("padding", 0));

        // Recreating the activity and idling the main looper restores the hidden margin from that
        // stored value.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-panel, topMargin());
    }
}
