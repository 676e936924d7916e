// Stand-in for com.mikepenz MaterialDrawer's AccountHeaderBuilder, which no reachable registry
// serves: builds the drawer header, the first profile's icon and name on the header background.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.ProfileDrawerItem;

public class AccountHeaderBuilder {
    private Activity activity;
    private ProfileDrawerItem[] profiles;
    private Drawable background;

    public AccountHeaderBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    // There is no list of profiles to switch between: the header shows the first profile only.
    public AccountHeaderBuilder withSelectionListEnabled(boolean enabled) {
        return this;
    }

    public AccountHeaderBuilder addProfiles(ProfileDrawerItem... profiles) {
        this.profiles = profiles;
        return this;
    }

    public AccountHeaderBuilder withHeaderBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public AccountHeader build() {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.BOTTOM);
        header.setBackground(background);
        int padding = Math.round(16 * density);
        header.setPadding(padding, padding, padding, padding);
        header.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Math.round(168 * density)));

        ProfileDrawerItem profile = profiles[0];
        ImageView icon = new ImageView(activity);
        icon.setImageResource(profile.getIcon());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        header.addView(icon, new LinearLayout.LayoutParams(Math.round(64 * density), Math.round(64 * density)));

        TextView name = new TextView(activity);
        name.setText(profile.getName());
        name.setTextColor(Color.WHITE);
        name.setTextSize(14);
        header.addView(name);

        TextView email = new TextView(activity);
        email.setText(profile.getEmail());
        email.setTextColor(Color.WHITE);
        email.setTextSize(14);
        header.addView(email);
        return new AccountHeader(header);
    }
}
