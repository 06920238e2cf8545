/*
 * Maps this module's two data-binding layouts to their binding classes and back. getDataBinder
 * turns an app layout id into a local constant through INTERNAL_LAYOUT_ID_LOOKUP, checks the root
 * view's tag and builds the binding; getLayoutId goes from tag to layout id, and
 * convertBrIdToString goes from BR id to name. collectDependencies lists the mappers of the
 * library modules.
 */
package com.quadavio.cloud.endfield;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quadavio.cloud.endfield.databinding.ActivitySplashBindingImpl;
import com.quadavio.cloud.endfield.databinding.LayoutVersionUpdateBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYSPLASH = 1;

  private static final int LAYOUT_LAYOUTVERSIONUPDATE = 2;

  /**
   * SparseIntArray.get yields 0 for an absent key, which is why the local constants start at 1: 0
   * means the layout is not one of this module's.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_version_update, LAYOUT_LAYOUTVERSIONUPDATE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout from another module gives 0 here, so the method falls through and returns null.
    if(localizedLayoutId > 0) {
      // A null tag throws RuntimeException; a tag that is not exactly the expected string throws
      // IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTVERSIONUPDATE: {
          if ("layout/layout_version_update_0".equals(tag)) {
            return new LayoutVersionUpdateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_version_update is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Multi-root variant: null or empty input returns null; for either known layout it only requires
   * a tag on views[0] and still returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A null or unknown tag gives 0; for example "layout/activity_splash_0" gives
    // R.layout.activity_splash.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray returns null for a missing id: 5 gives "titleText" and 8 gives null. The ids
    // match the BR constants.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Builds new mapper instances on every call; the capacity of 5 matches the five added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.quadavio.cloud.cloudgame.DataBinderMapperImpl());
    result.add(new com.quadavio.cloud.core.DataBinderMapperImpl());
    result.add(new com.quadavio.cloud.coreui.DataBinderMapperImpl());
    result.add(new com.quadavio.cloud.home.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested holder, so Java class initialisation builds this table only on first access;
   * InnerLayoutIdLookup works the same way.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "bitrateActiveEnum");
      sKeys.put(2, "fpsActiveEnum");
      sKeys.put(3, "item");
      sKeys.put(4, "playGameViewModel");
      sKeys.put(5, "titleText");
      sKeys.put(6, "viewModel");
      sKeys.put(7, "viewmodel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_splash_0", com.quadavio.cloud.endfield.R.layout.activity_splash);
      sKeys.put("layout/layout_version_update_0", com.quadavio.cloud.endfield.R.layout.layout_version_update);
    }
  }
}
