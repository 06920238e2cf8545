/*
 * Turns layout resource ids and root-view tags into the binding objects for this module's two
 * layouts, and turns property ids back into names. A layout id is first translated through
 * INTERNAL_LAYOUT_ID_LOOKUP to a small local constant. The root view's tag is then checked against
 * the one accepted tag before a binding is built. Layouts not listed here give null or 0, and
 * collectDependencies supplies the mappers of the other modules.
 */
package com.quadavio.cloud.cloudgame;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quadavio.cloud.cloudgame.databinding.PlayGameActivityBindingImpl;
import com.quadavio.cloud.cloudgame.databinding.PlayGameSettingFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
   * mean "not handled here".
   */
  private static final int LAYOUT_PLAYGAMEACTIVITY = 1;

  private static final int LAYOUT_PLAYGAMESETTINGFRAGMENT = 2;

  /**
   * Keyed by R.layout id and valued by the local constants above; it is filled once, in the static
   * block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.play_game_activity, LAYOUT_PLAYGAMEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.play_game_setting_fragment, LAYOUT_PLAYGAMESETTINGFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a layout id that was not put in the static block gives 0, which skips straight to
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Without the tag the binding variant cannot be chosen, so a null tag is an error rather
      // than a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_PLAYGAMEACTIVITY: {
          // Only an exact tag match builds the binding; any other non-null tag, such as one with a
          // different suffix, throws.
          if("layout/play_game_activity_0".equals(tag)) {
            return new PlayGameActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for play_game_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYGAMESETTINGFRAGMENT: {
          if("layout/play_game_setting_fragment_0".equals(tag)) {
            return new PlayGameSettingFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for play_game_setting_fragment is invalid. Received: " + tag);
        }
      }
    }
    // Null signals that the layout is not one of the two handled by this mapper.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup, which keeps views[0] below in bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so a known layout with a non-null tag still falls through to return
      // null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag gives null from the map and becomes 0, the same result as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for an id with no entry; the names come only from InnerBrLookup, not from the
    // BR class.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Builds a new list with new mapper instances on every call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.quadavio.cloud.core.DataBinderMapperImpl());
    result.add(new com.quadavio.cloud.coreui.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class so the table is filled when sKeys is first used, not when the outer
   * class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "bitrateActiveEnum");
      sKeys.put(2, "fpsActiveEnum");
      sKeys.put(3, "playGameViewModel");
      sKeys.put(4, "titleText");
      sKeys.put(5, "viewmodel");
    }
  }

  /**
   * Reverses the tag checks in getDataBinder: each accepted tag maps to its R.layout id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/play_game_activity_0", R.layout.play_game_activity);
      sKeys.put("layout/play_game_setting_fragment_0", R.layout.play_game_setting_fragment);
    }
  }
}
