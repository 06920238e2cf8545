/*
 * Supplies GameStatisticsHelper objects, which need no dependencies; create() always returns one
 * shared factory, but each get() still builds a new helper.
 */
package com.quadavio.cloud.cloudgame.bridge;

import dagger.internal.Factory;

public final class GameStatisticsHelper_Factory implements Factory<GameStatisticsHelper> {
  @Override
  public GameStatisticsHelper get() {
    return newInstance();
  }

  public static GameStatisticsHelper_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GameStatisticsHelper newInstance() {
    return new GameStatisticsHelper();
  }

  /**
   * The JVM creates INSTANCE once, when create() first touches this holder class.
   */
  private static final class InstanceHolder {
    static final GameStatisticsHelper_Factory INSTANCE = new GameStatisticsHelper_Factory();
  }
}
