// Stand-in for com.mikepenz MaterialDrawer's AccountHeader, which no reachable registry serves:
// the header view that DrawerBuilder puts at the top of the drawer.
package com.mikepenz.materialdrawer;

import android.view.View;

public class AccountHeader {
    private final View view;

    AccountHeader(View view) {
        this.view = view;
    }

    View getView() {
        return view;
    }
}
