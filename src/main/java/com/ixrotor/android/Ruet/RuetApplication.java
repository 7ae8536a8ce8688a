package com.ixrotor.android.Ruet;

import android.app.Application;

/**
 * Creates the ApplicationComponent once, when the process starts, and hands it to the screens.
 */
public class RuetApplication extends Application {
    private ApplicationComponent applicationComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationComponent = new ApplicationComponent(this);
    }

    public ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }
}
