/*
 * Pairs the PlayGameViewModel lazy class key string with a static field of that type.
 */
package com.quadavio.cloud.cloudgame.model;

public final class PlayGameViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.quadavio.cloud.cloudgame.model.PlayGameViewModel";

  static PlayGameViewModel keepFieldType;
}
