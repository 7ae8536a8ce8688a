/*
 * Drives each screen's buttons, menu items, drawer rows and Back key under Robolectric, and checks
 * which activity or outside intent each control starts. The helpers opens, drawer and exitQuestion
 * each tap one control and then read the next started intent through next(), which first runs
 * pending main-looper work. Because started intents are read one at a time in start order, each
 * check must consume the intent that its own tap caused. Tests that hold a Fixture open it in
 * try-with-resources so that it is closed when the test ends.
 */
package com.ixrotor.android.Ruet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrotor.android.Ruet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * The application's shadow queues started activities, and next() pops them in order, so an
     * intent left unread would be read by the following check instead.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent next() {
        // Runs work that the click posted to the main looper first; otherwise an intent started
        // from a posted runnable could still be pending, and getNextStartedActivity would return
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Each pair is a view or menu item id and the screen it opens. */
    private void opens(Activity screen, Object... pairs) {
        // Steps by two: pairs[i] is an id and pairs[i + 1] is the expected activity class, so an
        // odd-length list throws ArrayIndexOutOfBoundsException on its last id.
        for (int i = 0; i < pairs.length; i += 2) {
            int id = (Integer) pairs[i];
            // An id found in the layout is clicked as a view; any other id is treated as an
            // options-menu item and clicked through the activity's shadow.
            if (screen.findViewById(id) != null) {
                screen.findViewById(id).performClick();
            } else {
                shadowOf(screen).clickMenuItem(id);
            }
            // The id's resource entry name is the assertion message, so a failure names the
            // control rather than its number.
            assertEquals(screen.getResources().getResourceEntryName(id), ((Class<?>) pairs[i + 1]).getName(),
                    next().getComponent().getClassName());
        }
    }

    private void drawer(Activity screen, int list) {
        ListView items = screen.findViewById(list);
        // Four rows are expected: rows 0 and 1 open Acknowldegements and TermsOfServices, row 2
        // rates the app and row 3 shares it.
        assertEquals(4, items.getCount());
        Class<?>[] screens = {Acknowldegements.class, TermsOfServices.class};
        for (int i = 0; i < 2; i++) {
            // Clicks with no view and with an id equal to the position, which is enough for a
            // listener that goes by position.
            items.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        items.performItemClick(null, 2, 2);
        // Row 2 is expected to open STORE_PAGE directly as an ACTION_VIEW intent.
        Intent rate = next();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(DrawerItemClickListener.STORE_PAGE, rate.getDataString());
        items.performItemClick(null, 3, 3);
        // Row 3 is expected to start a chooser whose EXTRA_INTENT holds the ACTION_SEND intent,
        // with the store page as its text.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(DrawerItemClickListener.STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void exitQuestion(Activity screen) {
        // Back is expected to show a confirmation dialog instead of finishing at once; only the
        // positive button, after the looper idles, must leave the screen finishing.
        screen.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void detailsBarAndMenu() throws Exception {
        try (Fixture fixture = new Fixture()) {
            Details details = Robolectric.buildActivity(Details.class).setup().get();
            // Raw resource ids are paired with classes here just as the named ids are in the other
            // tests; the last pair expects Details to restart Details.
            opens(details, 2131230736, DynamicStarMapActivity.class, 2131230734, MoonPhases.class,
                    2131230738, NewMoon.class, 2131230735, LunarCalendar.class, 2131230814, EditSettingsActivity.class,
                    2131230815, TermsOfServices.class, 2131230720, Acknowldegements.class, 2131230737, Details.class);
            // Checked only after all the taps, so this does not show which tap finished the
            // screen.
            assertTrue(details.isFinishing());
        }
    }

    @Test
    public void newMoonBarAndMenu() throws Exception {
        try (Fixture fixture = new Fixture()) {
            NewMoon screen = Robolectric.buildActivity(NewMoon.class).setup().get();
            // R.id.refresh is expected to start NewMoon again from NewMoon, the same pattern as
            // the last pair in the Details test.
            opens(screen, R.id.map, DynamicStarMapActivity.class, R.id.phases, MoonPhases.class,
                    R.id.Calendar, LunarCalendar.class, R.id.SettingsMenu, EditSettingsActivity.class,
                    R.id.TocMenu, TermsOfServices.class, R.id.AcknwldgmntMenu, Acknowldegements.class,
                    R.id.refresh, NewMoon.class);
            assertTrue(screen.isFinishing());
            // A fresh instance is used for home, so the finishing state left by the first sequence
            // cannot hide whether home by itself finishes the screen.
            NewMoon other = Robolectric.buildActivity(NewMoon.class).setup().get();
            other.findViewById(R.id.home).performClick();
            assertTrue(other.isFinishing());
        }
    }

    @Test
    public void moonPhasesBarDrawerMenuAndBack() throws Exception {
        try (Fixture fixture = new Fixture()) {
            MoonPhases screen = Robolectric.buildActivity(MoonPhases.class).setup().get();
            opens(screen, R.id.menu_item_edit_station, EditSettingsActivity.class,
                    R.id.btn_New_Moon_HomeScreen, NewMoonDetails.class, R.id.btn_Lunar_Calendar_HomeScreen, LunarCalendar.class,
                    R.id.btn_sky_simulation_HomeScreen, DynamicStarMapActivity.class, R.id.img_btn_Home, Details.class);
            // MoonPhases keeps its drawer list under R.id.left_drawer, and NewMoonDetails keeps
            // its drawer under R.id.drawer_list.
            drawer(screen, R.id.left_drawer);
            exitQuestion(screen);
        }
    }

    @Test
    public void newMoonDetailsBarDrawerMenuAndBack() throws Exception {
        try (Fixture fixture = new Fixture()) {
            NewMoonDetails screen = Robolectric.buildActivity(NewMoonDetails.class).setup().get();
            opens(screen, R.id.action_edit_settings, EditSettingsActivity.class,
                    R.id.btn_moon_phases, MoonPhases.class, R.id.btn_lunar_calendar, LunarCalendar.class,
                    R.id.btn_sky_simulation, DynamicStarMapActivity.class, R.id.img_btn_home, Details.class);
            drawer(screen, R.id.drawer_list);
            exitQuestion(screen);
        }
    }

    @Test
    public void textScreensShowTheirText() {
        // Each entry is a text screen and the expected start of its text; no Fixture is opened,
        // because these screens are only expected to show text.
        Object[][] screens = {{TermsOfServices.class, "Terms of service"}, {Acknowldegements.class, "Acknowledgements"}};
        for (Object[] screen : screens) {
            Activity shown = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            // Takes the first child of the content frame as the TextView, so each screen is
            // expected to set a TextView directly as its content view.
            TextView text = (TextView) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(text.getText().toString().startsWith((String) screen[1]));
        }
    }
}
