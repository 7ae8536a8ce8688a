/*
 * Declares the method that fills a SplashScreenActivity's injected fields, on top of what it
 * inherits from the dialog fragment's component.
 */
package com.ixrotor.android.Ruet.activities;

import com.ixrotor.android.Ruet.activities.dialogs.EulaDialogFragment;

public interface SplashScreenComponent extends EulaDialogFragment.ActivityComponent {

    void inject(SplashScreenActivity activity);
}
