/*
 * Supplies QueueUiModeHolder objects through a no-argument factory; create hands out one shared
 * factory object, while each get still builds a new holder.
 */
package com.quadavio.cloud.home.enter.queue;

import dagger.internal.Factory;

public final class QueueUiModeHolder_Factory implements Factory<QueueUiModeHolder> {
  @Override
  public QueueUiModeHolder get() {
    return newInstance();
  }

  public static QueueUiModeHolder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static QueueUiModeHolder newInstance() {
    return new QueueUiModeHolder();
  }

  private static final class InstanceHolder {
    static final QueueUiModeHolder_Factory INSTANCE = new QueueUiModeHolder_Factory();
  }
}
