/*
 * Registers ShopViewModel with Hilt's view-model lookup. BindsModule places it in the
 * HiltViewModelMap-qualified map under its class key, and KeyModule adds that key to the key-set
 * map.
 */
package com.quadavio.cloud.home.shop;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ShopViewModel_HiltModules {
  private ShopViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ShopViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ShopViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ShopViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is only a marker; the key is what lists ShopViewModel.
      return true;
    }
  }
}
