/*
 * Pairs the string form of the GameSettingViewModel lazy class key with a static field of that
 * type.
 */
package com.quadavio.cloud.cloudgame.model;

public final class GameSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.quadavio.cloud.cloudgame.model.GameSettingViewModel";

  static GameSettingViewModel keepFieldType;
}
