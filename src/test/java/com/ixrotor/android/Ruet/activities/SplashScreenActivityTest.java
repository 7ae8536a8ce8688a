/*
 * Starts SplashScreenActivity through the launcher intent and checks where it goes when its fade
 * ends: to station setup when no station is saved, to Details when one is, and to a toast and
 * close when there is no connection. The launch also logs a page view and warns about the missing
 * accelerometer. The last test calls ConstraintsChecker directly to see which missing sensor it
 * names.
 */
package com.ixrotor.android.Ruet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixrotor.android.Ruet.activities.util.ConstraintsChecker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does and returns what it opened once the fade ended. */
    private Intent launch(SplashScreenActivity[] splash) {
        // Resolves the launch intent from the manifest, so the activity starts the way the
        // launcher would start it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The one-slot array hands the created activity back to the caller along with the returned
        // intent.
        splash[0] = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // Moves the looper clock on by two seconds, which these tests expect to be enough for the
        // fade; if nothing was started, the result is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void withNoSavedStationTheFadeEndsOnTheStationScreen() {
        SplashScreenActivity[] splash = new SplashScreenActivity[1];
        Intent next = launch(splash);
        assertEquals(EditSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash[0].isFinishing());
        // The Analytics class used here writes page views to the log under the Analytics tag, and
        // the first entry is expected to be the splash page.
        assertEquals("page view /SplashScreen", ShadowLog.getLogsForTag("Analytics").get(0).msg);
        // This test adds no sensors, so the launch is expected to warn that the accelerometer is
        // missing.
        assertTrue(ShadowToast.showedToast("No accelerometer: the sky map can't follow the device."));
    }

    @Test
    public void withASavedStationTheFadeEndsOnDetails() {
        app.getSharedPreferences("preferenceStation", Context.MODE_PRIVATE).edit().putString("Station", "Quetta").commit();
        Intent next = launch(new SplashScreenActivity[1]);
        assertEquals(Details.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withNoConnectionItSaysSoAndCloses() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashScreenActivity[] splash = new SplashScreenActivity[1];
        assertNull(launch(splash));
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash[0].isFinishing());
    }

    @Test
    public void constraintsCheckerNamesTheMissingSensor() {
        // Built without setup, so onCreate never ran its own checks, and every toast counted below
        // comes from the checker calls.
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).get();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        new ConstraintsChecker(activity).check();
        assertEquals("No magnetic field sensor: the sky map can't follow the device.", ShadowToast.getTextOfLatestToast());
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        new ConstraintsChecker(activity).check();
        // Once both sensors are present, the second check adds no toast, so the count stays at the
        // one from the first check.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
