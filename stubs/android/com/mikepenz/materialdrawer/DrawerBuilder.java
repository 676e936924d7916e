// Stand-in for com.mikepenz MaterialDrawer's DrawerBuilder, which no reachable registry serves:
// puts a panel on the left over the activity's content (the account header, then one row per
// item), hidden until the toolbar's navigation button opens it.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class DrawerBuilder {
    private static final int SELECTED_COLOR = 0xFFE0E0E0;

    private Activity activity;
    private Toolbar toolbar;
    private AccountHeader accountHeader;
    private IDrawerItem[] items;
    private Drawer.OnDrawerItemClickListener listener;

    public DrawerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    // The panel lies inside the content view, below the status bar, either way.
    public DrawerBuilder withTranslucentStatusBar(boolean translucent) {
        return this;
    }

    public DrawerBuilder withToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public DrawerBuilder withAccountHeader(AccountHeader accountHeader) {
        this.accountHeader = accountHeader;
        return this;
    }

    public DrawerBuilder addDrawerItems(IDrawerItem... items) {
        this.items = items;
        return this;
    }

    public DrawerBuilder withOnDrawerItemClickListener(Drawer.OnDrawerItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Drawer build() {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Clickable so that touches on the open panel do not reach the content below it.
        panel.setClickable(true);
        panel.setVisibility(View.GONE);
        panel.addView(accountHeader.getView());

        final View[] selected = {null};
        for (int i = 0; i < items.length; i++) {
            final IDrawerItem item = items[i];
            final int position = i;
            View row = item.createView(activity);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!listener.onItemClick(view, position, item) && item.isSelectable()) {
                        if (selected[0] != null) {
                            selected[0].setBackgroundColor(Color.TRANSPARENT);
                        }
                        view.setBackgroundColor(SELECTED_COLOR);
                        selected[0] = view;
                    }
                }
            });
            panel.addView(row);
        }

        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(panel, new FrameLayout.LayoutParams(
                Math.round(280 * density), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START));

        final Drawer drawer = new Drawer(panel);
        toolbar.setNavigationIcon(new IconicsDrawable(activity).color(Color.WHITE).sizeDp(24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer();
            }
        });
        return drawer;
    }
}
