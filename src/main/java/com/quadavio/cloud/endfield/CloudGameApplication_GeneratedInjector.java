/*
 * Injector contract that SingletonC implements so Dagger can inject CloudGameApplication.
 */
package com.quadavio.cloud.endfield;

public interface CloudGameApplication_GeneratedInjector {
  void injectCloudGameApplication(CloudGameApplication cloudGameApplication);
}
