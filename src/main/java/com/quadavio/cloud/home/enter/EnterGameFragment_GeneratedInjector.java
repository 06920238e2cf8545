package com.quadavio.cloud.home.enter;

/**
 * Lets the component inject the fields of EnterGameFragment.
 */
public interface EnterGameFragment_GeneratedInjector {
  void injectEnterGameFragment(EnterGameFragment enterGameFragment);
}
