/*
 * Static helpers that each copy one dependency into the matching package-private field of a
 * SplashScreenActivity, with no null check or other validation.
 */
package com.ixrotor.android.Ruet.activities;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.view.animation.Animation;

import com.ixrotor.android.Ruet.RuetApplication;
import com.ixrotor.android.Ruet.activities.util.ConstraintsChecker;
import com.ixrotor.android.Ruet.util.Analytics;

public final class SplashScreenActivity_MembersInjector {

    /**
     * Fields stay null until their helper runs; onCreate uses fadeAnimation and onStart uses
     * analytics, so both must be set before those callbacks.
     */
    public static void injectApp(SplashScreenActivity instance, RuetApplication app) {
        instance.app = app;
    }

    public static void injectAnalytics(SplashScreenActivity instance, Analytics analytics) {
        instance.analytics = analytics;
    }

    public static void injectSharedPreferences(SplashScreenActivity instance,
                                               SharedPreferences sharedPreferences) {
        instance.sharedPreferences = sharedPreferences;
    }

    public static void injectFadeAnimation(SplashScreenActivity instance, Animation fadeAnimation) {
        instance.fadeAnimation = fadeAnimation;
    }

    public static void injectFragmentManager(SplashScreenActivity instance,
                                             FragmentManager fragmentManager) {
        instance.fragmentManager = fragmentManager;
    }

    /**
     * Overwrites any earlier value; the activity uses it only in launchSkyMap.
     */
    public static void injectCc(SplashScreenActivity instance, ConstraintsChecker cc) {
        instance.cc = cc;
    }
}
