/*
 * Hilt entry point on the fragment component through which an EnterGameFragment instance is handed
 * over to have its fields injected.
 */
package com.quadavio.cloud.home.enter;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = EnterGameFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface EnterGameFragment_GeneratedInjector {
  void injectEnterGameFragment(EnterGameFragment enterGameFragment);
}
