/*
 * Builds ShareService instances for Dagger: the factory keeps providers for an Activity and an
 * IGameService, and each get() call pulls one value from each provider and hands both to the
 * ShareService constructor through newInstance().
 */
package com.quadavio.cloud.endfield.share;

import android.app.Activity;

import com.quadavio.cloud.core.di.IGameService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShareService_Factory implements Factory<ShareService> {
  private final Provider<Activity> activityProvider;

  private final Provider<IGameService> gameServiceProvider;

  /**
   * Private, so instances come only through create(); the providers are stored as given, with no
   * null check.
   */
  private ShareService_Factory(Provider<Activity> activityProvider,
      Provider<IGameService> gameServiceProvider) {
    this.activityProvider = activityProvider;
    this.gameServiceProvider = gameServiceProvider;
  }

  @Override
  public ShareService get() {
    return newInstance(activityProvider.get(), gameServiceProvider.get());
  }

  public static ShareService_Factory create(Provider<Activity> activityProvider,
      Provider<IGameService> gameServiceProvider) {
    return new ShareService_Factory(activityProvider, gameServiceProvider);
  }

  public static ShareService newInstance(Activity activity, IGameService gameService) {
    return new ShareService(activity, gameService);
  }
}
