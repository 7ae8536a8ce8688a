package com.ixrotor.android.Ruet.activities;

import android.app.Activity;

import com.ixrotor.android.Ruet.ApplicationComponent;
import com.ixrotor.android.Ruet.RuetApplication;

/**
 * An activity whose component is built on the application's component.
 */
public abstract class InjectableActivity extends Activity {

    protected ApplicationComponent getApplicationComponent() {
        return ((RuetApplication) getApplication()).getApplicationComponent();
    }
}
