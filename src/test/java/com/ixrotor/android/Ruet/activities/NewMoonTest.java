/*
 * Checks NewMoon: it reads the lunar month, requests the new moon, fills a seventeen-row list, and
 * asks /api/metadata whether to prompt for an update. With no station saved, the request is
 * expected to name Karachi. metadata() builds the version reply; the second test gives each of
 * three replies to a fresh activity and expects no update dialog for any of them. The last test
 * feeds an empty new-moon list and checks that the list is hidden and that Back goes to the home
 * screen.
 */
package com.ixrotor.android.Ruet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixrotor.android.Ruet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewMoonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A one-element list whose VersionName, IsCurrent and ForceUserUpdate are all JSON strings,
     * not booleans.
     */
    private static String metadata(String version, String current, String forced) {
        return "[{\"VersionName\":\"" + version + "\",\"IsCurrent\":\"" + current + "\",\"ForceUserUpdate\":\"" + forced + "\"}]";
    }

    @Test
    public void showsThisMonthsNewMoonAndAForcedUpdate() throws Exception {
        try (Fixture fixture = new Fixture().with("/api/month", NewMoonDetailsTest.MONTH)
                .with("/api/NewMoon", NewMoonDetailsTest.NEW_MOON).with("/api/metadata", metadata("2.0.0", "true", "true"))) {
            NewMoon screen = Robolectric.buildActivity(NewMoon.class).setup().get();
            ListView list = screen.findViewById(R.id.listItem);
            // Polls until the list has an adapter and an alert dialog is showing, because the data
            // and the metadata replies can arrive in either order.
            Fixture.until(() -> list.getAdapter() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals("Shaban", ((Spinner) screen.findViewById(R.id.s_months)).getSelectedItem());
            assertEquals("1444", ((Spinner) screen.findViewById(R.id.s_years)).getSelectedItem());
            assertEquals("/api/NewMoon?lunarmonth=Shaban&&lunaryear=1444&&station=Karachi", fixture.requests.get(1));
            ListAdapter rows = list.getAdapter();
            // Rows are read through Fixture.row as label|value strings.
            assertEquals(17, rows.getCount());
            assertEquals("City|Gilgit", Fixture.row(rows, 0));
            // This list formats values differently from NewMoonDetails: the date is Feb-21-2023,
            // not Feb, 21 2023; the age is 16:40 HH:mm; and the illumination is left unrounded at
            // 12.3456 %.
            assertEquals("Expected date of sighting|Feb-21-2023", Fixture.row(rows, 3));
            assertEquals("Age of moon|16:40 HH:mm", Fixture.row(rows, 8));
            assertEquals("Illumination|12.3456 %", Fixture.row(rows, 15));
            assertEquals("Remarks|--", Fixture.row(rows, 16));

            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update Available", shadowOf(update).getTitle().toString());
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The positive button of the update dialog is expected to open STORE_PAGE.
            assertEquals(DrawerItemClickListener.STORE_PAGE, shadowOf(app).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void noUpdateDialogUnlessAnotherVersionIsCurrentAndForced() throws Exception {
        try (Fixture fixture = new Fixture().with("/api/month", NewMoonDetailsTest.MONTH)
                .with("/api/NewMoon", NewMoonDetailsTest.NEW_MOON)) {
            // Each reply differs from the first test's prompting reply in exactly one field: the
            // version name, IsCurrent or ForceUserUpdate.
            for (String metadata : new String[] {metadata("1.0.0", "true", "true"), metadata("2.0.0", "false", "true"),
                    metadata("2.0.0", "true", "false")}) {
                fixture.with("/api/metadata", metadata);
                // Counts the earlier metadata requests, so the wait below fires on this activity's
                // request and not on one from an earlier pass.
                int asked = (int) fixture.requests.stream().filter("/api/metadata"::equals).count();
                Robolectric.buildActivity(NewMoon.class).setup();
                Fixture.until(() -> fixture.requests.stream().filter("/api/metadata"::equals).count() > asked);
                // A recorded request does not mean its reply has been handled; the pause and the
                // idle give a dialog time to appear before the check.
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
                // Looks at every dialog shown so far, earlier passes included, and casts each one
                // to AlertDialog.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    assertNotEquals("Update Available", String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
                }
            }
        }
    }

    @Test
    public void noDataHidesTheListAndBackGoesHome() throws Exception {
        try (Fixture fixture = new Fixture().with("/api/month", NewMoonDetailsTest.MONTH).with("/api/NewMoon", "[]")) {
            NewMoon screen = Robolectric.buildActivity(NewMoon.class).setup().get();
            Fixture.until(() -> "No data available.".equals(ShadowToast.getTextOfLatestToast()));
            // Empty data is expected to set the list to GONE, not just leave it empty.
            assertEquals(View.GONE, screen.findViewById(R.id.listItem).getVisibility());
            screen.onBackPressed();
            Intent home = shadowOf(app).getNextStartedActivity();
            // Back on NewMoon is expected to start the launcher's home intent (ACTION_MAIN with
            // CATEGORY_HOME).
            assertEquals(Intent.ACTION_MAIN, home.getAction());
            assertEquals(true, home.hasCategory(Intent.CATEGORY_HOME));
        }
    }
}
