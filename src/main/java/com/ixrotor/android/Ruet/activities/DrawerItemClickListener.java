/*
 * Turns a tap on a drawer entry into an activity start chosen by the entry's position. Position 0
 * opens the acknowledgements screen and 1 opens the terms screen. Position 2 opens the store page
 * in whatever app handles the link, and 3 offers the page's address to share through a chooser.
 * Any other position does nothing.
 */
package com.ixrotor.android.Ruet.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * The drawer's entries, in order: About, Terms &amp; Condition, Rate Us, Share.
 */
public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    /** The store page that NewMoon's update dialog opens. */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.ixrotor.android.Ruet";

    private final Activity activity;

    public DrawerItemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions must match the order of the drawer's entries, because the listener never looks
        // at the tapped item itself.
        switch (position) {
            case 0:
                activity.startActivity(new Intent(activity, Acknowldegements.class));
                break;
            case 1:
                activity.startActivity(new Intent(activity, TermsOfServices.class));
                break;
            case 2:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)));
                break;
            case 3:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, STORE_PAGE);
                // The chooser wraps the send intent so the user picks the target each time, under
                // the title "Share".
                activity.startActivity(Intent.createChooser(share, "Share"));
                break;
            default:
                break;
        }
    }
}
