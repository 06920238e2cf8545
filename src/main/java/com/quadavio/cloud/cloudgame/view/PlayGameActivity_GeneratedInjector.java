package com.quadavio.cloud.cloudgame.view;

/**
 * Entry point through which a PlayGameActivity receives its nine injected fields.
 */
public interface PlayGameActivity_GeneratedInjector {
  void injectPlayGameActivity(PlayGameActivity playGameActivity);
}
