/*
 * Entry point that Hilt installs in the activity component, letting a PlayGameActivity ask that
 * component to fill its injected fields.
 */
package com.quadavio.cloud.cloudgame.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = PlayGameActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface PlayGameActivity_GeneratedInjector {
  void injectPlayGameActivity(PlayGameActivity playGameActivity);
}
