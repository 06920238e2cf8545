/*
 * Builds GameSettingViewModel instances around an IWalletManager taken from the stored provider.
 */
package com.quadavio.cloud.cloudgame.model;

import com.quadavio.cloud.core.di.IWalletManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GameSettingViewModel_Factory implements Factory<GameSettingViewModel> {
  private final Provider<IWalletManager> walletManagerProvider;

  private GameSettingViewModel_Factory(Provider<IWalletManager> walletManagerProvider) {
    this.walletManagerProvider = walletManagerProvider;
  }

  @Override
  public GameSettingViewModel get() {
    // The wallet manager is fetched on each call, so every view model receives whatever the
    // provider returns at that moment.
    return newInstance(walletManagerProvider.get());
  }

  public static GameSettingViewModel_Factory create(
      Provider<IWalletManager> walletManagerProvider) {
    return new GameSettingViewModel_Factory(walletManagerProvider);
  }

  public static GameSettingViewModel newInstance(IWalletManager walletManager) {
    return new GameSettingViewModel(walletManager);
  }
}
