// Stand-in for support-v4's DrawerLayout, which support-v4 r7 does not hold:
// only the members the fragments call; the drawer is a view shown or hidden.
package android.support.v4.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public boolean isDrawerOpen(View drawerView) {
        return drawerView.getVisibility() == View.VISIBLE;
    }

    public void openDrawer(View drawerView) {
        drawerView.setVisibility(View.VISIBLE);
    }

    public void closeDrawer(View drawerView) {
        drawerView.setVisibility(View.GONE);
    }
}
