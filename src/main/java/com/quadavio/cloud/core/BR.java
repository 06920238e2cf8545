/*
 * Integer ids that name bindable properties for Android data binding; _all, which is 0, signals a
 * change to every property at once.
 */
package com.quadavio.cloud.core;

public class BR {
  public static final int _all = 0;

  public static final int bitrateActiveEnum = 1;

  public static final int fpsActiveEnum = 2;

  public static final int item = 3;

  public static final int playGameViewModel = 4;

  public static final int titleText = 5;

  public static final int viewModel = 6;

  public static final int viewmodel = 7;
}
