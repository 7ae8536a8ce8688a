/*
 * Fills a SplashScreenActivity's fields from two sources: the application-wide objects of an
 * ApplicationComponent and the screen's own objects of a SplashScreenModule. A caller gives both
 * sources to Builder, calls build(), then calls inject on the activity. inject passes each value
 * to the activity through SplashScreenActivity_MembersInjector. A new ConstraintsChecker is made
 * on each inject from the module's activity, and the fade animation is asked of
 * SplashScreenModule_ProvideFadeoutAnimationFactory each time.
 */
package com.ixrotor.android.Ruet.activities;

import com.ixrotor.android.Ruet.ApplicationComponent;
import com.ixrotor.android.Ruet.activities.dialogs.EulaDialogFragment;
import com.ixrotor.android.Ruet.activities.util.ConstraintsChecker;

import dagger.internal.Preconditions;

public final class DaggerSplashScreenComponent implements SplashScreenComponent {
  private final ApplicationComponent applicationComponent;
  private final SplashScreenModule splashScreenModule;

  /**
   * Copies the builder's two references into final fields, so later builder calls don't change
   * this component.
   */
  private DaggerSplashScreenComponent(Builder builder) {
    this.applicationComponent = builder.applicationComponent;
    this.splashScreenModule = builder.splashScreenModule;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(SplashScreenActivity activity) {
    // A null from the application component fails here with a NullPointerException instead of
    // leaving a null field in the activity.
    SplashScreenActivity_MembersInjector.injectApp(activity, Preconditions.checkNotNull(applicationComponent.provideApplication(), "Cannot return null from a non-@Nullable component method"));
    SplashScreenActivity_MembersInjector.injectAnalytics(activity, Preconditions.checkNotNull(applicationComponent.provideAnalytics(), "Cannot return null from a non-@Nullable component method"));
    SplashScreenActivity_MembersInjector.injectSharedPreferences(activity, Preconditions.checkNotNull(applicationComponent.provideSharedPreferences(), "Cannot return null from a non-@Nullable component method"));
    // The module's values are handed over without the null check applied to the application
    // component's values above.
    SplashScreenActivity_MembersInjector.injectFadeAnimation(activity, SplashScreenModule_ProvideFadeoutAnimationFactory.create(splashScreenModule).get());
    SplashScreenActivity_MembersInjector.injectFragmentManager(activity, splashScreenModule.provideFragmentManager());
    SplashScreenActivity_MembersInjector.injectCc(activity, new ConstraintsChecker(splashScreenModule.provideActivity()));
  }

  /**
   * The dialog has no injected members.
   */
  @Override
  public void inject(EulaDialogFragment fragment) {
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;
    private SplashScreenModule splashScreenModule;

    private Builder() {
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // Rejects null at once, so build() can only fail on a value that was never set.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public Builder splashScreenModule(SplashScreenModule splashScreenModule) {
      this.splashScreenModule = Preconditions.checkNotNull(splashScreenModule);
      return this;
    }

    public SplashScreenComponent build() {
      // Throws IllegalStateException, naming the class, when either setter was skipped.
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      Preconditions.checkBuilderRequirement(splashScreenModule, SplashScreenModule.class);
      return new DaggerSplashScreenComponent(this);
    }
  }
}
