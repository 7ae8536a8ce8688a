/*
 * Shows a Moon view set to now, with its phase text. It then lists every day of the current month
 * next to the phase name that MoonPhase computes for that day. The two parallel arrays are handed
 * to MyListAdapter.
 */
package com.ixrotor.android.Ruet.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrotor.android.Ruet.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Today's moon, drawn, and the phase name of each day of the current month.
 */
public class LunarCalendar extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lunar_calendar);

        Moon moon = (Moon) findViewById(R.id.moon_today);
        moon.setCalendar(Calendar.getInstance());
        ((TextView) findViewById(R.id.txt_phase_today)).setText(moon.getPhaseString());

        Calendar day = Calendar.getInstance();
        // getActualMaximum gives the month's real length, e.g. 29 for February in a leap year.
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] dates = new String[days];
        String[] phases = new String[days];
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd yyyy");
        for (int i = 0; i < days; i++) {
            // The same Calendar moves day by day and keeps the current time of day, so each day's
            // phase is taken at that hour.
            day.set(Calendar.DAY_OF_MONTH, i + 1);
            MoonPhase phase = new MoonPhase(day);
            dates[i] = format.format(day.getTime());
            phases[i] = phase.getPhaseIndexString(phase.getPhaseIndex());
        }
        ((ListView) findViewById(R.id.list_calendar)).setAdapter(new MyListAdapter(this, dates, phases));
    }
}
