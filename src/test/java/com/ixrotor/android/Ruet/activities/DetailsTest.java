/*
 * Robolectric tests of the Details screen against a Fixture server that returns a canned page.
 * Before each test, the default time zone is set to UTC and a latitude and longitude are stored.
 * Each test then starts the screen and waits with Fixture.until for the status area or a toast to
 * appear. The tests check the request sent, how the page's header, rows and dates are reshaped,
 * that an unreadable page gives a "Network error." toast, and that picking a date and time through
 * the header starts another Details for that moment.
 */
package com.ixrotor.android.Ruet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrotor.android.Ruet.R;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    /**
     * A page in the shape the screen reads: a header row with the moment, four value rows, then
     * five phase rows, all with UTC times. The expected rows show these times reformatted, e.g.
     * "12:01 UTC 17 February 2026" becomes "Feb-17-2026 12:01 PM".
     */
    static final String PAGE = "<div class=\"c\"><map id=\"zoommap\"></map><table class=\"moon\">"
            + "<tr><th>The Moon at 14:30 UTC 5 March 2026</th></tr>"
            + "<tr><th>Age:</th><td>16 days</td></tr><tr><th>Illuminated fraction:</th><td>97%</td></tr>"
            + "<tr><th>Distance:</th><td>400000 km</td></tr><tr><th>Altitude:</th><td>12 degrees</td></tr>"
            + "<tr><th>Moon phases</th></tr>"
            + "<tr><th>Last new moon</th><td>12:01 UTC 17 February 2026</td><td>Lunation 1276</td></tr>"
            + "<tr><th>First quarter</th><td>11:48 UTC 24 February 2026</td></tr>"
            + "<tr><th>Full moon</th><td>11:38 UTC 3 March 2026</td></tr>"
            + "<tr><th>Last quarter</th><td>09:11 UTC 11 March 2026</td></tr>"
            + "<tr><th>Next new moon</th><td>01:23 UTC 19 March 2026</td></tr></table></div>";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void location() {
        // With UTC as the default zone, the expected times below equal the page's UTC times
        // whatever zone the test machine uses.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // commit writes at once, so the values are stored before the activity reads them.
        app.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE).edit()
                .putString("LATITUDE", "33.69").putString("LONGITUDE", "73.05").commit();
    }

    @Test
    public void showsTheMoonAtTheStoredLocationNow() throws Exception {
        // try-with-resources closes the Fixture, which waits for pending work and then stops the
        // server.
        try (Fixture fixture = new Fixture().with("/cgi-bin/Earth", PAGE)) {
            Details details = Robolectric.buildActivity(Details.class).setup().get();
            View status = details.findViewById(R.id.ln_moon_status);
            Fixture.until(() -> status.getVisibility() == View.VISIBLE);
            // The coordinates are sent with %B0, the URL-encoded degree sign, and a positive
            // latitude is sent as North; date=0 goes with showing now.
            assertTrue(fixture.requests.get(0).contains("lat=33.69%B0&ns=North&lon=73.05%B0"));
            assertTrue(fixture.requests.get(0).endsWith("date=0"));
            // The header "14:30 UTC 5 March 2026" comes back as "Mar-05-2026 02:30 PM".
            assertEquals("The Moon at Mar-05-2026 02:30 PM", ((TextView) details.findViewById(R.id.txt_moon_at)).getText().toString());
            ListAdapter rows = ((ListView) details.findViewById(R.id.list_moon)).getAdapter();
            // Ten rows: the coordinate row, the four value rows and the five phase rows.
            assertEquals(10, rows.getCount());
            // Coordinates show four decimals, and the titles of the value rows end in a space
            // while the phase titles don't.
            assertEquals("Coordinate |33.6900 N / 73.0500 E", Fixture.row(rows, 0));
            assertEquals("Altitude |12 degrees", Fixture.row(rows, 4));
            assertEquals("Last new moon|Feb-17-2026 12:01 PM", Fixture.row(rows, 5));
            assertEquals("First quarter|Feb-24-2026 11:48 AM", Fixture.row(rows, 6));
            assertEquals("Next new moon|Mar-19-2026 01:23 AM", Fixture.row(rows, 9));
        }
    }

    @Test
    public void aPageThatCannotBeReadIsANetworkError() throws Exception {
        // This body has no moon table, so the screen can't read it and reports a network error.
        try (Fixture fixture = new Fixture().with("/cgi-bin/Earth", "<div class=\"c\">maintenance</div>")) {
            Details details = Robolectric.buildActivity(Details.class).setup().get();
            Fixture.until(() -> "Network error.".equals(ShadowToast.getTextOfLatestToast()));
            // The status area stays hidden when loading fails.
            assertEquals(View.INVISIBLE, details.findViewById(R.id.ln_moon_status).getVisibility());
        }
    }

    @Test
    public void tappingTheHeaderPicksAnotherMoment() throws Exception {
        try (Fixture fixture = new Fixture().with("/cgi-bin/Earth", PAGE)) {
            Details details = Robolectric.buildActivity(Details.class).setup().get();
            Fixture.until(() -> details.findViewById(R.id.ln_moon_status).getVisibility() == View.VISIBLE);
            // Tapping the header opens a date picker; confirming the date opens a time picker.
            details.findViewById(R.id.txt_moon_at).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // The month is zero-based, so 2 is March, matching 2026-03-01 below.
            date.updateDate(2026, 2, 1);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the looper lets the date dialog's callback run and show the time dialog.
            shadowOf(Looper.getMainLooper()).idle();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(20, 5);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The chosen moment starts a new Details with the URL in its "url" extra, rather than
            // reloading this screen.
            Intent moment = shadowOf(app).getNextStartedActivity();
            // The picked moment is sent as utc in yyyy-MM-dd HH:mm form, together with date=1.
            assertTrue(moment.getStringExtra("url").endsWith("&date=1&utc=2026-03-01 20:05"));
            Details other = Robolectric.buildActivity(Details.class, moment).setup().get();
            // The second request comes from the new activity; only the date part of its utc value
            // is checked.
            Fixture.until(() -> fixture.requests.size() == 2);
            assertTrue(fixture.requests.get(1).contains("date=1&utc=2026-03-01"));
            Fixture.until(() -> other.findViewById(R.id.ln_moon_status).getVisibility() == View.VISIBLE);
        }
    }
}
