/*
 * Registers PlayGameViewModel in Hilt's view model maps under its class key. BindsModule maps the
 * key to the view model itself, and KeyModule adds the same key to the key-set map.
 */
package com.quadavio.cloud.cloudgame.model;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlayGameViewModel_HiltModules {
  private PlayGameViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(PlayGameViewModel.class)
    public abstract ViewModel binds(PlayGameViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(PlayGameViewModel.class)
    public static boolean provide() {
      // Only the presence of the key matters; the constant true carries no information.
      return true;
    }
  }
}
