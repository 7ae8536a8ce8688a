/*
 * Robolectric tests of the settings screen. They check that it stores the station and the trimmed
 * coordinates where the other screens read them, and that it shows them again when reopened. They
 * also check that it refuses coordinates that are not numbers. fill opens a new screen, picks
 * spinner position 5, types the two values and taps save.
 */
package com.ixrotor.android.Ruet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixrotor.android.Ruet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditSettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file that EditSettingsActivity writes the coordinates to.
     */
    private final SharedPreferences location = app.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);

    private EditSettingsActivity fill(String latitude, String longitude) {
        EditSettingsActivity settings = Robolectric.buildActivity(EditSettingsActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.sp_settings_station)).setSelection(5);
        ((EditText) settings.findViewById(R.id.edt_latitude)).setText(latitude);
        ((EditText) settings.findViewById(R.id.edt_longitude)).setText(longitude);
        settings.findViewById(R.id.btn_save_settings).performClick();
        return settings;
    }

    @Test
    public void saveStoresWhatTheScreensReadAndOpensHome() {
        // The longitude has spaces around it, to check that they are trimmed before storing.
        EditSettingsActivity settings = fill("25.05", " 61.74 ");
        assertEquals("Jiwani", SplashScreenActivity.getPreference(app, "Station"));
        // SplashScreenActivity and NewMoonDetails each read the station through their own
        // getPreference, and both see the saved value.
        assertEquals("Jiwani", NewMoonDetails.getPreference(app, "Station"));
        assertEquals("25.05", location.getString("LATITUDE", null));
        assertEquals("61.74", location.getString("LONGITUDE", null));
        assertEquals(Details.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // isFinishing turns true because save called finish.
        assertTrue(settings.isFinishing());

        // A second screen loads the stored values back into its form.
        EditSettingsActivity again = Robolectric.buildActivity(EditSettingsActivity.class).setup().get();
        assertEquals("Jiwani", ((Spinner) again.findViewById(R.id.sp_settings_station)).getSelectedItem());
        assertEquals("25.05", ((EditText) again.findViewById(R.id.edt_latitude)).getText().toString());
    }

    @Test
    public void aLocationThatIsNotANumberIsRefused() {
        // A word and an empty field, both of which make Double.parseDouble fail.
        for (String[] bad : new String[][] {{"north", "61.74"}, {"25.05", ""}}) {
            EditSettingsActivity settings = fill(bad[0], bad[1]);
            assertEquals("Latitude and longitude must be numbers.", ShadowToast.getTextOfLatestToast());
            assertFalse(settings.isFinishing());
        }
        // Neither attempt stored anything: no station, no latitude, and no screen was started.
        assertNull(SplashScreenActivity.getPreference(app, "Station"));
        assertFalse(location.contains("LATITUDE"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
