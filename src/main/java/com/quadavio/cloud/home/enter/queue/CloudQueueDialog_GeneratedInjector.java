package com.quadavio.cloud.home.enter.queue;

/**
 * Members injector for {@link com.quadavio.cloud.home.enter.queue.CloudQueueDialog}.
 */
public interface CloudQueueDialog_GeneratedInjector {
  /**
   * Fills the injectable fields of an already constructed dialog.
   */
  void injectCloudQueueDialog(CloudQueueDialog cloudQueueDialog);
}
