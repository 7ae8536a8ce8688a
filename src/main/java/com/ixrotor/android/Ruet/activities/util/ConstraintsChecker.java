/*
 * Checks for an accelerometer first and then for a magnetic field sensor. It shows a long toast
 * for the first one missing, and shows nothing when both are present.
 */
package com.ixrotor.android.Ruet.activities.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.Toast;

/**
 * Tells the user when the device lacks a sensor that the sky map follows.
 */
public class ConstraintsChecker {
    private final Activity activity;

    public ConstraintsChecker(Activity activity) {
        this.activity = activity;
    }

    public void check() {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no sensor of that type.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            // Only this message shows, even when both sensors are missing.
            Toast.makeText(activity, "No accelerometer: the sky map can't follow the device.",
                    Toast.LENGTH_LONG).show();
        } else if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
            Toast.makeText(activity, "No magnetic field sensor: the sky map can't follow the device.",
                    Toast.LENGTH_LONG).show();
        }
    }
}
