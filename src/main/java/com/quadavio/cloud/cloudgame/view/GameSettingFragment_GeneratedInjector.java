/*
 * Entry point that Hilt installs in the fragment component, letting a GameSettingFragment ask that
 * component to fill its injected fields.
 */
package com.quadavio.cloud.cloudgame.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = GameSettingFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface GameSettingFragment_GeneratedInjector {
  void injectGameSettingFragment(GameSettingFragment gameSettingFragment);
}
