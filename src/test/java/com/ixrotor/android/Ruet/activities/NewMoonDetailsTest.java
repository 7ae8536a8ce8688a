/*
 * Checks that NewMoonDetails reads the lunar month from /api/month, then asks /api/NewMoon for
 * that month at the stored station, and formats each field from the reply. A Fixture serves canned
 * JSON bodies by path and records the requests it receives. open() saves the station before the
 * activity starts, then waits for both requests. fields() joins the fourteen text views with '|',
 * so a single string comparison checks every field in order.
 */
package com.ixrotor.android.Ruet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrotor.android.Ruet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewMoonDetailsTest {
    /**
     * Two month entries; the first test expects the request to ask for Shaban 1444, which comes
     * from the second entry.
     */
    static final String MONTH = "[{\"month\":\"Ramzan\",\"year\":\"1442\"},{\"month\":\"Shaban\",\"year\":\"1444\"}]";
    /**
     * Also used by NewMoonTest. Worked case for the first test: an age of 1000.7 minutes is shown
     * as 16 Hour 40 Minute (1000 = 16×60 + 40, with the fraction dropped); 14:06 becomes 2:06 PM;
     * an illumination of 12.3456 becomes 12.35 %; and the empty remarks become --.
     */
    static final String NEW_MOON = "[{\"CityName\":\"Gilgit\",\"Month\":\"Shaban\",\"Year\":\"1444\","
            + "\"ExpectedSightingSolarDate\":\"2023-02-21T00:00:00\",\"ProbabaleLunarDate\":\"29th Rajjab 1444 AH\","
            + "\"ExpectedFirstOfIslamicMonthSolarDate\":\"2023-02-22T00:00:00\",\"ConjunctionDate\":\"2023-02-20T00:00:00\","
            + "\"ConjunctionTime\":\"14:06\",\"AgeOfNewMoonAtSunsetInMinutes\":\"1000.7\",\"TimeOfSunset\":\"18:32\","
            + "\"TimeOfMoonset\":\"19:05\",\"AltitudeAtSunset\":\"9.5\",\"LAG\":\"45\",\"DAZ\":\"3.2\","
            + "\"MoonElongation\":\"12.4\",\"MoonIllumination\":\"12.3456\",\"VisibilityRemarks\":\"\"}]";
    /**
     * The order of these ids is the order of the values in the expected strings.
     */
    static final int[] FIELDS = {R.id.txt_sighting_date, R.id.txt_new_month_start_on, R.id.txt_lunar_date,
            R.id.txt_moon_age, R.id.txt_conjunction_date, R.id.txt_conjunction_time, R.id.txt_sunset, R.id.txt_moonset,
            R.id.txt_sunset_altitude, R.id.txt_elongation, R.id.txt_LAG, R.id.txt_DAZ, R.id.txt_illumination, R.id.txt_remarks};

    private static String fields(NewMoonDetails screen) {
        StringBuilder shown = new StringBuilder();
        // TextView.getText gives an empty string for a blank field, so fourteen cleared fields
        // produce exactly fourteen bars.
        for (int id : FIELDS) shown.append(((TextView) screen.findViewById(id)).getText()).append('|');
        return shown.toString();
    }

    private NewMoonDetails open(Fixture fixture) throws InterruptedException {
        // commit() writes the value synchronously, so the station is saved before onCreate reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferenceStation", Context.MODE_PRIVATE).edit()
                .putString("Station", "Gilgit").commit();
        NewMoonDetails screen = Robolectric.buildActivity(NewMoonDetails.class).setup().get();
        // The requests arrive asynchronously, so the helper polls until the month and new-moon
        // requests have both been recorded.
        Fixture.until(() -> fixture.requests.size() >= 2);
        return screen;
    }

    @Test
    public void showsTheNewMoonForTheStoredStationAndThisMonth() throws Exception {
        try (Fixture fixture = new Fixture().with("/api/month", MONTH).with("/api/NewMoon", NEW_MOON)) {
            NewMoonDetails screen = open(fixture);
            assertEquals("Gilgit", ((Spinner) screen.findViewById(R.id.sp_station)).getSelectedItem());
            assertTrue(Fixture.belowTheBar(screen, R.id.sp_station));
            // The expected query keeps the double && between parameters, as the screen builds it.
            assertEquals("/api/NewMoon?lunarmonth=Shaban&&lunaryear=1444&&station=Gilgit", fixture.requests.get(1));
            // ProbabaleLunarDate 29th Rajjab 1444 AH is expected as 29 Rajjab 1444 with a trailing
            // space: the ordinal suffix and AH are dropped.
            Fixture.until(() -> fields(screen).equals("Feb, 21 2023|Feb, 22 2023|29 Rajjab 1444 |16 Hour 40 Minute|"
                    + "Feb, 20 2023|2:06 PM|6:32 PM|7:05 PM|9.5 Degree|12.4 Degree|45 Minutes|3.2 Degree|12.35 %|--|"));
        }
    }

    @Test
    public void noDataOrAnErrorClearsTheFields() throws Exception {
        try (Fixture fixture = new Fixture().with("/api/month", MONTH).with("/api/NewMoon", NEW_MOON)) {
            NewMoonDetails screen = open(fixture);
            Fixture.until(() -> fields(screen).startsWith("Feb, 21 2023"));
            // Replaces the body with an empty list before changing the month, so the request that
            // follows gets no data and should trigger the No data toast.
            fixture.with("/api/NewMoon", "[]");
            ((Spinner) screen.findViewById(R.id.sp_month)).setSelection(9);
            Fixture.until(() -> "No data available.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("||||||||||||||", fields(screen));

            // Restores real data and moves to another month, so the fields fill again before the
            // error case; otherwise the clearing could not be told apart from what was left over.
            fixture.with("/api/NewMoon", NEW_MOON);
            ((Spinner) screen.findViewById(R.id.sp_month)).setSelection(8);
            Fixture.until(() -> fields(screen).startsWith("Feb, 21 2023"));
            // With no bodies left, the next request is expected to fail, and the screen should
            // report it as a network error.
            fixture.bodies.clear();
            ((Spinner) screen.findViewById(R.id.sp_month)).setSelection(7);
            Fixture.until(() -> "Network error.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("||||||||||||||", fields(screen));
            // The test expects spinner position 7 to request Rajjab.
            assertTrue(fixture.requests.get(fixture.requests.size() - 1).contains("lunarmonth=Rajjab"));
        }
    }
}
