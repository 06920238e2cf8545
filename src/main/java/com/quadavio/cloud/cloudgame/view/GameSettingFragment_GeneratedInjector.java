package com.quadavio.cloud.cloudgame.view;

/**
 * Entry point through which a GameSettingFragment receives its injected fields.
 */
public interface GameSettingFragment_GeneratedInjector {
  void injectGameSettingFragment(GameSettingFragment gameSettingFragment);
}
