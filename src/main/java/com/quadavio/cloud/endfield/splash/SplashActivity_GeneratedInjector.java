/*
 * Declares the hook through which a SplashActivity receives its injected services.
 */
package com.quadavio.cloud.endfield.splash;

public interface SplashActivity_GeneratedInjector {
  void injectSplashActivity(SplashActivity splashActivity);
}
