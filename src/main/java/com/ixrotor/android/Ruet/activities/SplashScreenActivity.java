/*
 * Shows a splash graphic, fades it out and then routes the user onward. In onCreate a Dagger
 * component is built from the application component and a SplashScreenModule, and it injects the
 * animation, analytics and other fields before a listener is attached to the injected animation.
 * Each onResume starts the fade, and when it ends the graphic is hidden and startActivity() checks
 * for a network. Offline, the app closes with a toast. Online, it opens the settings screen when
 * no station is saved, otherwise the details screen, and finishes the splash.
 */
package com.ixrotor.android.Ruet.activities;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.ixrotor.android.Ruet.R;
import com.ixrotor.android.Ruet.RuetApplication;
import com.ixrotor.android.Ruet.activities.util.ConstraintsChecker;
import com.ixrotor.android.Ruet.inject.HasComponent;
import com.ixrotor.android.Ruet.util.Analytics;
import com.ixrotor.android.Ruet.util.MiscUtil;

public class SplashScreenActivity extends InjectableActivity implements HasComponent<SplashScreenComponent> {
    private static final String TAG = MiscUtil.getTag(SplashScreenActivity.class);

    private SplashScreenComponent daggerComponent;

    private View graphic;

    Analytics analytics;
    RuetApplication app;
    SharedPreferences sharedPreferences;
    Animation fadeAnimation;
    FragmentManager fragmentManager;
    ConstraintsChecker cc;

    /**
     * Called when the activity is first created. This is where you should do all of your normal
     * static set up: create views, bind data to lists, and so on. This method is passed a Bundle
     * object containing the activity's previous state, if that state was captured. Always followed
     * by onStart().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Must complete before fadeAnimation is used below; the injected fields are null until
        // inject returns.
        daggerComponent = DaggerSplashScreenComponent.builder()
                .applicationComponent(getApplicationComponent())
                .splashScreenModule(new SplashScreenModule(this))
                .build();
        daggerComponent.inject(this);

        graphic = findViewById(R.id.graphic_container);

        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationEnd(Animation animation) {
                Log.d(TAG, "onAnimationEnd");
                // Starts another activity once the fadeout animation is over
                graphic.setVisibility(View.INVISIBLE);
                // check internet connectivity
                startActivity();
            }

            @Override public void onAnimationStart(Animation animation) {
                Log.d(TAG, "SplashScreen.Animcation onAnimationStart");
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void startActivity(){
        // A no-argument overload, separate from the framework's startActivity(Intent). Offline,
        // finishAffinity closes this and the activities below it in the task that share its
        // affinity, instead of moving on.
        if (!isOnline()) {
            Toast.makeText(getBaseContext(), "No internet connection.",Toast.LENGTH_SHORT).show();
            finishAffinity();
        }else
            launchSkyMap();

    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the splash replays the fade and its end handler.
        graphic.startAnimation(fadeAnimation);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Records a view of the splash page each time the activity becomes visible.
        analytics.trackPageView("/SplashScreen");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    private void launchSkyMap() {
        Intent launchIntent = null;

        // Without a saved station the user picks one first
        if (getPreference(this, "Station") == null)
            launchIntent = new Intent(this, EditSettingsActivity.class);
        else
            launchIntent = new Intent(this, Details.class);

        cc.check();
        startActivity(launchIntent);
        // Finishing means back from the next screen does not return to the splash.
        finish();
    }

    /**
     * Reads the private "preferenceStation" file, not the injected sharedPreferences field;
     * returns null when the key was never stored.
     */
    public static String getPreference(Context context, String preference) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferenceStation", Context.MODE_PRIVATE);
        return sharedPreferences.getString(preference, null);
    }

    @Override public SplashScreenComponent getComponent() {
        return daggerComponent;
    }

    public boolean isOnline() {
        boolean activeConnection = false;
        ConnectivityManager cm =
                (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connecting network counts as online; with no active network netInfo is null and the
        // result is false.
        if (netInfo != null && netInfo.isConnectedOrConnecting() ) {
            activeConnection = true;
        }
        return activeConnection;
    }
}
