/*
 * Declares the hook through which the fragment-level component fills a CloudQueueDialog's fields;
 * because it is installed in FragmentComponent, that component implements injectCloudQueueDialog.
 */
package com.quadavio.cloud.home.enter.queue;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Members injector for {@link com.quadavio.cloud.home.enter.queue.CloudQueueDialog}.
 */
@OriginatingElement(
    topLevelClass = CloudQueueDialog.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface CloudQueueDialog_GeneratedInjector {
  void injectCloudQueueDialog(CloudQueueDialog cloudQueueDialog);
}
