/*
 * Builds ServerMarqueeUIHelper instances around a ServerMessageManager taken from the stored
 * provider.
 */
package com.quadavio.cloud.cloudgame.message.marquee;

import com.quadavio.cloud.cloudgame.message.ServerMessageManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ServerMarqueeUIHelper_Factory implements Factory<ServerMarqueeUIHelper> {
  private final Provider<ServerMessageManager> serverMessageManagerProvider;

  private ServerMarqueeUIHelper_Factory(
      Provider<ServerMessageManager> serverMessageManagerProvider) {
    this.serverMessageManagerProvider = serverMessageManagerProvider;
  }

  @Override
  public ServerMarqueeUIHelper get() {
    // A manager is requested from the provider on every call; whether helpers share one manager
    // depends on how that provider is scoped.
    return newInstance(serverMessageManagerProvider.get());
  }

  public static ServerMarqueeUIHelper_Factory create(
      Provider<ServerMessageManager> serverMessageManagerProvider) {
    return new ServerMarqueeUIHelper_Factory(serverMessageManagerProvider);
  }

  public static ServerMarqueeUIHelper newInstance(ServerMessageManager serverMessageManager) {
    return new ServerMarqueeUIHelper(serverMessageManager);
  }
}
