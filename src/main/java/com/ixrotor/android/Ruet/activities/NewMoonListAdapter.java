/*
 * Binds the same pair of parallel string arrays as MyListAdapter, but with the list_single_child
 * row layout. Its rows are the field labels and values that NewMoon's Content task builds.
 */
package com.ixrotor.android.Ruet.activities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrotor.android.Ruet.R;

public class NewMoonListAdapter extends ArrayAdapter<String> {

	private final Activity context;
	private final String[] title;
	private final String[] value;

	public NewMoonListAdapter(Activity context, String[] title, String[] value) {
		super(context, R.layout.list_single_child, title);

		this.context = context;
		this.title = title;
		this.value = value;
	}

	/**
	 * The row count comes from title's length, so value needs at least as many entries. Each call
	 * inflates a new row, and either array may hold null entries, which then show up as null text.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.list_single_child, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.title);
		TextView extratxt = (TextView) rowView.findViewById(R.id.value);

		txtTitle.setText(title[position]);
		extratxt.setText(value[position]);
		return rowView;

	}
}
