/*
 * Hands out the module's fade-out animation, asking the module again on each get.
 */
package com.ixrotor.android.Ruet.activities;

import android.view.animation.Animation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SplashScreenModule_ProvideFadeoutAnimationFactory implements Factory<Animation> {
  private final SplashScreenModule module;

  public SplashScreenModule_ProvideFadeoutAnimationFactory(SplashScreenModule module) {
    this.module = module;
  }

  @Override
  public Animation get() {  
    // A null from the module throws a NullPointerException with this message instead of being
    // passed on.
    return Preconditions.checkNotNull(module.provideFadeoutAnimation(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the module; no animation is loaded until get is called.
   */
  public static SplashScreenModule_ProvideFadeoutAnimationFactory create(SplashScreenModule module) {    
    return new SplashScreenModule_ProvideFadeoutAnimationFactory(module);
  }
}
