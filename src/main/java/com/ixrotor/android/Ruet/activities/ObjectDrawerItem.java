package com.ixrotor.android.Ruet.activities;

/**
 * One entry of the navigation drawer: its icon and its name.
 */
public class ObjectDrawerItem {
    public final int icon;
    public final String name;

    public ObjectDrawerItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
