/*
 * Builds PlayGameViewModel instances from six dependencies: the event dispatcher, home service,
 * wallet manager, web view service, event log service and game statistics helper. create stores
 * the providers unresolved, get resolves all six in that fixed order, and newInstance hands the
 * values positionally to the view model constructor.
 */
package com.quadavio.cloud.cloudgame.model;

import com.quadavio.cloud.cloudgame.bridge.GameStatisticsHelper;
import com.quadavio.cloud.cloudgame.event.CloudEventDispatcher;
import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.IHomeService;
import com.quadavio.cloud.core.di.IWalletManager;
import com.quadavio.cloud.core.di.IWebViewService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayGameViewModel_Factory implements Factory<PlayGameViewModel> {
  private final Provider<CloudEventDispatcher> dispatcherProvider;

  private final Provider<IHomeService> homeServiceProvider;

  private final Provider<IWalletManager> walletManagerProvider;

  private final Provider<IWebViewService> webviewServiceProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private final Provider<GameStatisticsHelper> gameStatisticsHelperProvider;

  /**
   * The parameter order here, in create, in get and in newInstance must stay identical, since
   * every step passes the six providers or values by position and several of them could not be
   * told apart if swapped.
   */
  private PlayGameViewModel_Factory(Provider<CloudEventDispatcher> dispatcherProvider,
      Provider<IHomeService> homeServiceProvider,
      Provider<IWalletManager> walletManagerProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<GameStatisticsHelper> gameStatisticsHelperProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.homeServiceProvider = homeServiceProvider;
    this.walletManagerProvider = walletManagerProvider;
    this.webviewServiceProvider = webviewServiceProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
    this.gameStatisticsHelperProvider = gameStatisticsHelperProvider;
  }

  @Override
  public PlayGameViewModel get() {
    // The event log service is resolved eagerly here, not wrapped in a Lazy as in the dispatcher
    // and message manager factories, so it is obtained at the moment the view model is built. Each
    // of the six providers is queried again on every call.
    return newInstance(dispatcherProvider.get(), homeServiceProvider.get(), walletManagerProvider.get(), webviewServiceProvider.get(), eventLogServiceProvider.get(), gameStatisticsHelperProvider.get());
  }

  public static PlayGameViewModel_Factory create(
      Provider<CloudEventDispatcher> dispatcherProvider,
      Provider<IHomeService> homeServiceProvider,
      Provider<IWalletManager> walletManagerProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<GameStatisticsHelper> gameStatisticsHelperProvider) {
    return new PlayGameViewModel_Factory(dispatcherProvider, homeServiceProvider, walletManagerProvider, webviewServiceProvider, eventLogServiceProvider, gameStatisticsHelperProvider);
  }

  /**
   * Lets callers that already hold all six dependencies construct the view model directly,
   * skipping the providers.
   */
  public static PlayGameViewModel newInstance(CloudEventDispatcher dispatcher,
      IHomeService homeService, IWalletManager walletManager, IWebViewService webviewService,
      IEventLogService eventLogService, GameStatisticsHelper gameStatisticsHelper) {
    return new PlayGameViewModel(dispatcher, homeService, walletManager, webviewService, eventLogService, gameStatisticsHelper);
  }
}
