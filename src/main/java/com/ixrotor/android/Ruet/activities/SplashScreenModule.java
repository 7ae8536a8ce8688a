/*
 * Supplies the activity, a fade-out animation loaded from resources and the activity's fragment
 * manager, all from the one activity passed in.
 */
package com.ixrotor.android.Ruet.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixrotor.android.Ruet.R;

public class SplashScreenModule {
    private SplashScreenActivity activity;

    public SplashScreenModule(SplashScreenActivity activity) {
        this.activity = activity;
    }

    Activity provideActivity() {
        return activity;
    }

    /**
     * Each call loads a new Animation instance from the resource.
     */
    Animation provideFadeoutAnimation() {
        return AnimationUtils.loadAnimation(activity, R.anim.sky_map_fadeout);
    }

    FragmentManager provideFragmentManager() {
        return activity.getFragmentManager();
    }
}
