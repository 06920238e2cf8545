/*
 * Builds ShopHelper objects from six providers: repository, login service, web-view service, event
 * log, payment flow and trace helper. create only stores the providers, so nothing is resolved
 * until get. get asks each provider in constructor order and passes the results to newInstance.
 * ShopPaymentFlow and ShopTraceHelper have factories of their own in this package, and
 * ShopPaymentFlow also takes a repository and a trace helper.
 */
package com.quadavio.cloud.home.shop;

import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.ILoginService;
import com.quadavio.cloud.core.di.IWebViewService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShopHelper_Factory implements Factory<ShopHelper> {
  private final Provider<ShopRepository> repositoryProvider;

  private final Provider<ILoginService> loginServiceProvider;

  private final Provider<IWebViewService> webServiceProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private final Provider<ShopPaymentFlow> paymentFlowProvider;

  private final Provider<ShopTraceHelper> traceHelperProvider;

  private ShopHelper_Factory(Provider<ShopRepository> repositoryProvider,
      Provider<ILoginService> loginServiceProvider, Provider<IWebViewService> webServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<ShopPaymentFlow> paymentFlowProvider, Provider<ShopTraceHelper> traceHelperProvider) {
    this.repositoryProvider = repositoryProvider;
    this.loginServiceProvider = loginServiceProvider;
    this.webServiceProvider = webServiceProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
    this.paymentFlowProvider = paymentFlowProvider;
    this.traceHelperProvider = traceHelperProvider;
  }

  @Override
  public ShopHelper get() {
    // Each get resolves all six providers again. Whether two ShopHelper objects share a repository
    // or a payment flow therefore depends on how those bindings are scoped, not on this factory.
    return newInstance(repositoryProvider.get(), loginServiceProvider.get(), webServiceProvider.get(), eventLogServiceProvider.get(), paymentFlowProvider.get(), traceHelperProvider.get());
  }

  public static ShopHelper_Factory create(Provider<ShopRepository> repositoryProvider,
      Provider<ILoginService> loginServiceProvider, Provider<IWebViewService> webServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<ShopPaymentFlow> paymentFlowProvider, Provider<ShopTraceHelper> traceHelperProvider) {
    return new ShopHelper_Factory(repositoryProvider, loginServiceProvider, webServiceProvider, eventLogServiceProvider, paymentFlowProvider, traceHelperProvider);
  }

  /**
   * The parameter order mirrors the ShopHelper constructor. All six types differ, so a mismatch
   * fails to compile rather than swapping values.
   */
  public static ShopHelper newInstance(ShopRepository repository, ILoginService loginService,
      IWebViewService webService, IEventLogService eventLogService,
      ShopPaymentFlow paymentFlow, ShopTraceHelper traceHelper) {
    return new ShopHelper(repository, loginService, webService, eventLogService, paymentFlow, traceHelper);
  }
}
