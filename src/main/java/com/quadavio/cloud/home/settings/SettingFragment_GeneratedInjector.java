package com.quadavio.cloud.home.settings;

/**
 * Members injector for {@link com.quadavio.cloud.home.settings.SettingFragment}.
 */
public interface SettingFragment_GeneratedInjector {
  /**
   * Fills the injectable fields of an already constructed fragment.
   */
  void injectSettingFragment(SettingFragment settingFragment);
}
