/*
 * Registers ConsumeHistoryViewModel with Hilt's ViewModel lookup through two modules: KeyModule
 * adds its class key to the key set, and BindsModule puts the instance binding into the ViewModel
 * map under the same key.
 */
package com.quadavio.cloud.usercenter.consume;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConsumeHistoryViewModel_HiltModules {
  /**
   * The private constructors here and in both modules keep them from being instantiated; their
   * members are static or abstract.
   */
  private ConsumeHistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @LazyClassKey(ConsumeHistoryViewModel.class)
    @IntoMap
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is only a marker; what matters is that the key is present.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @LazyClassKey(ConsumeHistoryViewModel.class)
    @IntoMap
    @HiltViewModelMap
    public abstract ViewModel binds(ConsumeHistoryViewModel viewModel);
  }
}
