/*
 * Declares the hook through which an UpdateProgressFragment receives its injected members.
 */
package com.quadavio.cloud.endfield.update;

public interface UpdateProgressFragment_GeneratedInjector {
  void injectUpdateProgressFragment(UpdateProgressFragment updateProgressFragment);
}
