// Stand-in for com.mikepenz MaterialDrawer's IDrawerItem, which no reachable registry serves: a
// row of the drawer, with the identifier the app's click listener tells rows apart by.
package com.mikepenz.materialdrawer.model.interfaces;

import android.content.Context;
import android.view.View;

public interface IDrawerItem {
    int getIdentifier();

    boolean isSelectable();

    View createView(Context context);
}
