/*
 * Builds GamepadManager instances around an IGameService taken from the stored provider.
 */
package com.quadavio.cloud.cloudgame.gamepad;

import com.quadavio.cloud.core.di.IGameService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GamepadManager_Factory implements Factory<GamepadManager> {
  private final Provider<IGameService> gameServiceProvider;

  private GamepadManager_Factory(Provider<IGameService> gameServiceProvider) {
    this.gameServiceProvider = gameServiceProvider;
  }

  @Override
  public GamepadManager get() {
    // The game service is requested anew on every call, and any reuse of it depends on the
    // provider, not on this factory.
    return newInstance(gameServiceProvider.get());
  }

  public static GamepadManager_Factory create(Provider<IGameService> gameServiceProvider) {
    return new GamepadManager_Factory(gameServiceProvider);
  }

  public static GamepadManager newInstance(IGameService gameService) {
    return new GamepadManager(gameService);
  }
}
