/*
 * Registers UserCenterViewModel with Hilt's view-model maps under its class key. BindsModule puts
 * the view model into the ViewModel map, and KeyModule adds a true entry under the same key to the
 * key set. Both keys must name the same class.
 */
package com.quadavio.cloud.usercenter;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UserCenterViewModel_HiltModules {
  private UserCenterViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        UserCenterViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(UserCenterViewModel userCenterViewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        UserCenterViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
