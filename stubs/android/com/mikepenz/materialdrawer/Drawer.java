// Stand-in for com.mikepenz MaterialDrawer's Drawer, which no reachable registry serves: the
// drawer panel DrawerBuilder puts over the activity's content, shown while open.
package com.mikepenz.materialdrawer;

import android.view.View;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class Drawer {
    public interface OnDrawerItemClickListener {
        // Returning false lets the drawer show a selectable row as selected.
        boolean onItemClick(View view, int position, IDrawerItem drawerItem);
    }

    private final View panel;

    Drawer(View panel) {
        this.panel = panel;
    }

    void openDrawer() {
        panel.setVisibility(View.VISIBLE);
    }

    public void closeDrawer() {
        panel.setVisibility(View.GONE);
    }

    public boolean isDrawerOpen() {
        return panel.getVisibility() == View.VISIBLE;
    }
}
