/*
 * Declares the entry point through which Hilt's FragmentComponent injects a
 * ConsumeHistoryFragment's fields.
 */
package com.quadavio.cloud.usercenter.consume;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ConsumeHistoryFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface ConsumeHistoryFragment_GeneratedInjector {
  /**
   * The caller passes an already created fragment; its injected fields are filled in place and
   * nothing is returned.
   */
  void injectConsumeHistoryFragment(ConsumeHistoryFragment consumeHistoryFragment);
}
