/*
 * Lets the user pick a station and type a latitude and longitude, and shows the values already
 * stored. onCreate fills the form from the two preference files and wires the save button. save
 * checks both coordinates before it writes anything, then stores the values and moves on to the
 * Details screen.
 */
package com.ixrotor.android.Ruet.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixrotor.android.Ruet.R;

/**
 * The station and the location that the other screens read: Station in "preferenceStation",
 * LATITUDE and LONGITUDE in "MYPREFS".
 */
public class EditSettingsActivity extends Activity {
    Spinner sp_station;
    EditText edt_latitude, edt_longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_settings);
        sp_station = (Spinner) findViewById(R.id.sp_settings_station);
        edt_latitude = (EditText) findViewById(R.id.edt_latitude);
        edt_longitude = (EditText) findViewById(R.id.edt_longitude);

        // The station is read through SplashScreenActivity's helper, while the coordinates are
        // read directly below.
        String station = SplashScreenActivity.getPreference(this, "Station");
        if (station != null) {
            // Selects the stored station by its index in the spinner's adapter; with nothing
            // stored, the spinner keeps its default selection.
            sp_station.setSelection(((ArrayAdapter) sp_station.getAdapter()).getPosition(station));
        }
        SharedPreferences location = getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        // Both fields are empty when nothing has been saved yet.
        edt_latitude.setText(location.getString("LATITUDE", ""));
        edt_longitude.setText(location.getString("LONGITUDE", ""));

        findViewById(R.id.btn_save_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Stores nothing unless both latitude and longitude are numbers.
     */
    void save() {
        // The trimmed text is what gets stored, so " 61.74 " is saved as "61.74".
        String latitude = edt_latitude.getText().toString().trim();
        String longitude = edt_longitude.getText().toString().trim();
        try {
            // Parsed only to check the input; the string is stored, not the double. An empty field
            // also throws NumberFormatException.
            Double.parseDouble(latitude);
            Double.parseDouble(longitude);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Latitude and longitude must be numbers.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The station and the coordinates go to separate files; apply writes them in the
        // background.
        getSharedPreferences("preferenceStation", Context.MODE_PRIVATE).edit()
                .putString("Station", String.valueOf(sp_station.getSelectedItem())).apply();
        getSharedPreferences("MYPREFS", Context.MODE_PRIVATE).edit()
                .putString("LATITUDE", latitude).putString("LONGITUDE", longitude).apply();
        // finish takes the settings screen off the back stack, so Back from Details doesn't return
        // to it.
        startActivity(new Intent(this, Details.class));
        finish();
    }
}
