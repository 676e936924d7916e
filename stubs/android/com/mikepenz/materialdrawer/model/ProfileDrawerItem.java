// Stand-in for com.mikepenz MaterialDrawer's ProfileDrawerItem, which no reachable registry
// serves: the profile the account header shows.
package com.mikepenz.materialdrawer.model;

public class ProfileDrawerItem {
    private String name;
    private String email;
    private int icon;

    public ProfileDrawerItem withName(String name) {
        this.name = name;
        return this;
    }

    public ProfileDrawerItem withEmail(String email) {
        this.email = email;
        return this;
    }

    public ProfileDrawerItem withIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public int getIcon() {
        return icon;
    }
}
