// Stand-in for support-v4's ActionBarDrawerToggle, which support-v4 r7 does not hold:
// only the member the fragments call; it handles no menu item itself.
package android.support.v4.app;

import android.view.MenuItem;

public class ActionBarDrawerToggle {

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
