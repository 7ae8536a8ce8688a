/*
 * Holds one Analytics instance and the application for the screens' components, and looks up the
 * application's default shared preferences on each request.
 */
package com.ixrotor.android.Ruet;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixrotor.android.Ruet.util.Analytics;

/**
 * The objects that live as long as the application, for the activity components.
 */
public class ApplicationComponent {
    private final RuetApplication app;
    /**
     * Made once per component, so every caller of provideAnalytics shares this same instance.
     */
    private final Analytics analytics = new Analytics();

    public ApplicationComponent(RuetApplication app) {
        this.app = app;
    }

    public RuetApplication provideApplication() {
        return app;
    }

    public Analytics provideAnalytics() {
        return analytics;
    }

    /**
     * Looked up on each call rather than kept in a field.
     */
    public SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}
