/*
 * Tests of the lunar calendar screen and of MoonPhase's calculations. They check that the list has
 * one row per day of the current month, each with MoonPhase's name for that day. They check that
 * the header shows today's phase in capitals. They check known dates in 2024 against expected
 * phase names and lit percentages. They also check the Julian date, angle wrapping and arctangent
 * helpers against fixed values.
 */
package com.ixrotor.android.Ruet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrotor.android.Ruet.R;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

    /**
     * Builds a UTC Calendar from a one-based month; clear() zeroes the seconds and milliseconds,
     * so the moment is exact.
     */
    private static Calendar utc(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        // Calendar months are zero-based, hence month - 1.
        c.set(year, month - 1, day, hour, minute);
        return c;
    }

    @Test
    public void listsThisMonthsDaysWithTheirPhaseAndDrawsToday() {
        LunarCalendar screen = Robolectric.buildActivity(LunarCalendar.class).setup().get();
        ListAdapter rows = ((ListView) screen.findViewById(R.id.list_calendar)).getAdapter();
        Calendar day = Calendar.getInstance();
        assertEquals(day.getActualMaximum(Calendar.DAY_OF_MONTH), rows.getCount());
        day.set(Calendar.DAY_OF_MONTH, 1);
        MoonPhase first = new MoonPhase(day);
        View row = rows.getView(0, null, null);
        // The first row's date, formatted as "EEE, MMM dd yyyy", contains " 01 " for day 1.
        assertTrue(((TextView) row.findViewById(R.id.title)).getText().toString().contains(" 01 "));
        // The expected name is computed the same way the screen computes it, so this checks the
        // list, not the astronomy.
        assertEquals(first.getPhaseIndexString(first.getPhaseIndex()), ((TextView) row.findViewById(R.id.value)).getText());

        MoonPhase today = new MoonPhase(Calendar.getInstance());
        // The header holds the same phase name in upper case.
        assertEquals(today.getPhaseIndexString(today.getPhaseIndex()).toUpperCase(),
                ((TextView) screen.findViewById(R.id.txt_phase_today)).getText());
    }

    @Test
    public void phaseNamesFollowTheMoon() {
        // Each date is paired with the phase name expected at noon UTC on that day.
        String[][] days = {{"2024-04-08", "New moon"}, {"2024-04-15", "First quarter"}, {"2024-04-23", "Full moon"},
                {"2024-05-01", "Last quarter"}, {"2024-04-12", "Waxing crescent"}, {"2024-04-27", "Waning gibbous"}};
        for (String[] day : days) {
            String[] ymd = day[0].split("-");
            MoonPhase phase = new MoonPhase(utc(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]), 12, 0));
            // The date is the assertion message, so a failure names the day.
            assertEquals(day[0], day[1], phase.getPhaseIndexString(phase.getPhaseIndex()));
        }
    }

    @Test
    public void phaseIsTheLitPercentNegativeWhileWaning() {
        // getPhase is the lit percentage, negative while waning: about 0 at new moon, 50 at first
        // quarter, 100 at full (either sign, hence abs) and -50 at last quarter, within 2 or 3
        // points.
        assertEquals(0, new MoonPhase(utc(2024, 4, 8, 18, 21)).getPhase(), 2);
        assertEquals(50, new MoonPhase(utc(2024, 4, 15, 19, 13)).getPhase(), 3);
        assertEquals(100, Math.abs(new MoonPhase(utc(2024, 4, 23, 23, 49)).getPhase()), 2);
        assertEquals(-50, new MoonPhase(utc(2024, 5, 1, 11, 27)).getPhase(), 3);
    }

    @Test
    public void julianDatesAnglesAndArctangent() {
        // 2451545.0 is the Julian date of noon on 1 January 2000, and 2299160.5 is the midnight
        // that starts 15 October 1582.
        assertEquals(2451545.0, MoonPhase.calendarToJD(utc(2000, 1, 1, 12, 0)), 1e-9);
        assertEquals(2299160.5, MoonPhase.calendarToJD(utc(1582, 10, 15, 0, 0)), 1e-9);
        // FIXANGLE wraps an angle into 0 to 360: -30 becomes 330 and 370 becomes 10.
        assertEquals(330, MoonPhase.FIXANGLE(-30), 1e-9);
        assertEquals(10, MoonPhase.FIXANGLE(370), 1e-9);
        // MoonPhase.atan must match Math.atan to within 1e-6 for negative, small, unit and large
        // arguments.
        for (double z : new double[] {-5, -0.7, 0.1, 0.5, 1, 3}) {
            assertEquals(Math.atan(z), MoonPhase.atan(z), 1e-6);
        }
    }
}
