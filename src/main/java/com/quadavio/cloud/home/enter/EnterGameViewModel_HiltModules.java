/*
 * Registers EnterGameViewModel with Hilt's ViewModel maps: BindsModule adds the instance binding
 * and KeyModule adds a key-set entry, both under the same lazy class key.
 */
package com.quadavio.cloud.home.enter;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EnterGameViewModel_HiltModules {
  private EnterGameViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EnterGameViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(EnterGameViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EnterGameViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value carries no data of its own; the entry's key is what marks the ViewModel type as
      // present.
      return true;
    }
  }
}
