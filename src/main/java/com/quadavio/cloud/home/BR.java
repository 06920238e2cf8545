/*
 * Integer ids for the data-binding variable names of this module's layouts;
 * DataBinderMapperImpl.InnerBrLookup maps each id back to its name.
 */
package com.quadavio.cloud.home;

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
