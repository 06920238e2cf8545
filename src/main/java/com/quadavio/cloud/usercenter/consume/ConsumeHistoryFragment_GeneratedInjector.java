package com.quadavio.cloud.usercenter.consume;

/**
 * The Hilt component implements this to assign the fragment's injected fields. Removing it leaves
 * eventLogService unset.
 */
public interface ConsumeHistoryFragment_GeneratedInjector {
  void injectConsumeHistoryFragment(ConsumeHistoryFragment consumeHistoryFragment);
}
