package com.quadavio.cloud.home;

/**
 * Entry point for field injection into a HomeActivity instance.
 */
public interface HomeActivity_GeneratedInjector {
  void injectHomeActivity(HomeActivity homeActivity);
}
