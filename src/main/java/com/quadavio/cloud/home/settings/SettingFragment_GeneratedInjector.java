/*
 * Declares the hook through which the fragment-level component fills a SettingFragment's fields;
 * because it is installed in FragmentComponent, that component implements injectSettingFragment.
 */
package com.quadavio.cloud.home.settings;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Members injector for {@link com.quadavio.cloud.home.settings.SettingFragment}.
 */
@OriginatingElement(
    topLevelClass = SettingFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface SettingFragment_GeneratedInjector {
  void injectSettingFragment(SettingFragment settingFragment);
}
