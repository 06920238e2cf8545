/*
 * Declares the hook through which the fragment-level component fills a ShopFragment's fields;
 * because it is installed in FragmentComponent, that component implements injectShopFragment.
 */
package com.quadavio.cloud.home.shop;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Members injector for {@link com.quadavio.cloud.home.shop.ShopFragment}.
 */
@OriginatingElement(
    topLevelClass = ShopFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface ShopFragment_GeneratedInjector {
  void injectShopFragment(ShopFragment shopFragment);
}
