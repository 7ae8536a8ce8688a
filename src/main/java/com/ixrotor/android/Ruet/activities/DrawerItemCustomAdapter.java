/*
 * Builds each drawer row by inflating the given layout and filling its icon and name views from
 * the ObjectDrawerItem at that position.
 */
package com.ixrotor.android.Ruet.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrotor.android.Ruet.R;

/**
 * Shows each drawer entry's icon and name in the given row layout.
 */
public class DrawerItemCustomAdapter extends ArrayAdapter<ObjectDrawerItem> {

    private final Activity context;
    private final int layoutResourceId;
    /**
     * Kept alongside the ArrayAdapter's own list; getView reads items by position from this array.
     */
    private final ObjectDrawerItem[] data;

    public DrawerItemCustomAdapter(Activity context, int layoutResourceId, ObjectDrawerItem[] data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused; passing parent with
        // attachToRoot false gives the row the parent's layout params without adding it to the
        // parent.
        View row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        ((ImageView) row.findViewById(R.id.imageViewIcon)).setImageResource(data[position].icon);
        ((TextView) row.findViewById(R.id.textViewName)).setText(data[position].name);
        return row;
    }
}
