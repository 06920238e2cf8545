/*
 * Registers UpdateProgressViewModel with Hilt through two Dagger modules: BindsModule maps the
 * class key to the view model as a ViewModel, and KeyModule records the same key in the key set.
 */
package com.quadavio.cloud.endfield.update;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UpdateProgressViewModel_HiltModules {
  private UpdateProgressViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(UpdateProgressViewModel.class)
    public abstract ViewModel binds(UpdateProgressViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(UpdateProgressViewModel.class)
    public static boolean provide() {
      // Returns the constant true as the set entry's value for this key.
      return true;
    }
  }
}
