/*
 * Robolectric tests of the MoonPhases screen against a Fixture server that answers /api/MoonDetail
 * with a JSON array. They check that the first request asks for today's date. They check the
 * fields and picture shown for an answer, and stepping to the next day and back with the today
 * button. They check how the moon's age picks the picture, and the toasts for an empty answer, an
 * age of "null" and a server error.
 */
package com.ixrotor.android.Ruet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrotor.android.Ruet.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoonPhasesTest {

    /**
     * A one-element JSON array in the shape the screen reads; only the age and the phase vary,
     * while the lunar date and station stay fixed.
     */
    static String detail(String age, String phase) {
        return "[{\"LunarDate\":\"16-Ramzan-1447\",\"AgeOfMoon\":\"" + age + "\",\"MoonPhase\":\"" + phase
                + "\",\"Station\":\"Islamabad\"}]";
    }

    private static String text(MoonPhases screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int picture(MoonPhases screen) {
        // The resource id the shown drawable was created from, so the picture can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(R.id.img_moon_MoonPhases)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheDayAndStepsThroughDays() throws Exception {
        try (Fixture fixture = new Fixture().with("/api/MoonDetail", detail("14 days 3 hours 12 minutes", "Full moon"))) {
            MoonPhases screen = Robolectric.buildActivity(MoonPhases.class).setup().get();
            View today = screen.findViewById(R.id.btn_today_MoonPhases);
            Fixture.until(() -> screen.findViewById(R.id.ln_home_MoonPhases).getVisibility() == View.VISIBLE);
            Calendar day = Calendar.getInstance();
            // The date parameter is MM-dd-yyyy, followed by an encoded space (%20) and more text.
            assertTrue(fixture.requests.get(0).startsWith("/api/MoonDetail?date=" + new SimpleDateFormat("MM-dd-yyyy").format(day.getTime()) + "%20"));
            assertEquals("Full moon", text(screen, R.id.txt_moon_phase_MoonPhases));
            assertEquals("14 days 3 hours 12 minutes", text(screen, R.id.txt_moon_age_MoonPhases));
            // The solar date uses the pattern "EEEE MMM, dd yyyy".
            assertEquals(new SimpleDateFormat("EEEE MMM, dd yyyy").format(day.getTime()), text(screen, R.id.txt_solar_date_MoonPhases));
            // An age of 14 days shows moon_phase_14.
            assertEquals(R.drawable.moon_phase_14, picture(screen));
            // The today button stays hidden while today is shown.
            assertEquals(View.INVISIBLE, today.getVisibility());
            // The previous button sits below the action bar, where a tap reaches it.
            assertTrue(Fixture.belowTheBar(screen, R.id.btn_previous_MoonPhases));

            // Next asks for the following day, and the second request carries that date.
            screen.findViewById(R.id.btn_next_MoonPhases).performClick();
            day.add(Calendar.DATE, 1);
            Fixture.until(() -> fixture.requests.size() == 2);
            assertTrue(fixture.requests.get(1).contains(new SimpleDateFormat("MM-dd-yyyy").format(day.getTime())));
            Fixture.until(() -> text(screen, R.id.txt_solar_date_MoonPhases).equals(new SimpleDateFormat("EEEE MMM, dd yyyy").format(day.getTime())));
            // Away from today the button shows, and tapping it hides the button at once.
            assertEquals(View.VISIBLE, today.getVisibility());
            today.performClick();
            assertEquals(View.INVISIBLE, today.getVisibility());
        }
    }

    @Test
    public void theAgePicksThePicture() throws Exception {
        // Pairs of an age and the drawable it must pick: 29 days 1 hour and 0 days 30 minutes both
        // give moon_phase_30, while 0 days 5 hours gives moon_phase_1.
        String[][] cases = {{"29 days 1 hours 0 minutes", "moon_phase_30"}, {"0 days 0 hours 30 minutes", "moon_phase_30"},
                {"0 days 5 hours 0 minutes", "moon_phase_1"}};
        try (Fixture fixture = new Fixture().with("/api/MoonDetail", detail("3 days 0 hours 0 minutes", "Waxing crescent"))) {
            MoonPhases screen = Robolectric.buildActivity(MoonPhases.class).setup().get();
            // The first answer, 3 days, must show moon_phase_3 before the cases run.
            Fixture.until(() -> picture(screen) == R.drawable.moon_phase_3);
            for (String[] age : cases) {
                // Each case changes the server's answer, then steps to the next day so that a new
                // request fetches it.
                fixture.with("/api/MoonDetail", detail(age[0], "New moon"));
                screen.findViewById(R.id.btn_next_MoonPhases).performClick();
                // Looks up the expected drawable's id by its name.
                int expected = screen.getResources().getIdentifier(age[1], "drawable", screen.getPackageName());
                Fixture.until(() -> picture(screen) == expected);
            }
        }
    }

    @Test
    public void emptyOrFailedAnswersAreSaid() throws Exception {
        // An empty array is reported as "No data available.".
        try (Fixture fixture = new Fixture().with("/api/MoonDetail", "[]")) {
            MoonPhases screen = Robolectric.buildActivity(MoonPhases.class).setup().get();
            Fixture.until(() -> "No data available.".equals(ShadowToast.getTextOfLatestToast()));
            // An age given as the text "null" is treated as no data and gives a second such toast.
            fixture.with("/api/MoonDetail", detail("null", "Full moon"));
            screen.findViewById(R.id.btn_next_MoonPhases).performClick();
            // Counting toasts tells the second, identical message apart from the first.
            Fixture.until(() -> ShadowToast.shownToastCount() == 2);
            assertEquals("No data available.", ShadowToast.getTextOfLatestToast());
            // With no bodies left, the server answers 500, which the screen reports as "Network
            // error." while hiding its content.
            fixture.bodies.clear();
            screen.findViewById(R.id.btn_next_MoonPhases).performClick();
            Fixture.until(() -> "Network error.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.ln_home_MoonPhases).getVisibility());
        }
    }
}
