/*
 * Maps this module's data-binding layouts to their binding classes. getDataBinder turns a layout
 * resource id into a local constant through INTERNAL_LAYOUT_ID_LOOKUP, then uses the view's tag to
 * choose between the default and sw600dp variants. getLayoutId runs the reverse path, from tag to
 * resource id, and convertBrIdToString names bindable property ids. Layouts this mapper does not
 * know give null or 0, and collectDependencies lists the mappers this one builds on.
 */
package com.quadavio.cloud.usercenter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quadavio.cloud.usercenter.databinding.ActivityUserCenterBindingImpl;
import com.quadavio.cloud.usercenter.databinding.ActivityUserCenterBindingSw600dpImpl;
import com.quadavio.cloud.usercenter.databinding.FragmentAboutBindingImpl;
import com.quadavio.cloud.usercenter.databinding.FragmentCdkeyExchangeBindingImpl;
import com.quadavio.cloud.usercenter.databinding.FragmentConsumptionRecordBindingImpl;
import com.quadavio.cloud.usercenter.databinding.FragmentConsumptionRecordBindingSw600dpImpl;
import com.quadavio.cloud.usercenter.databinding.ItemConsumptionRecordBindingImpl;
import com.quadavio.cloud.usercenter.databinding.ItemConsumptionRecordBindingSw600dpImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 has to
   * mean an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYUSERCENTER = 1;

  private static final int LAYOUT_FRAGMENTABOUT = 2;

  private static final int LAYOUT_FRAGMENTCDKEYEXCHANGE = 3;

  private static final int LAYOUT_FRAGMENTCONSUMPTIONRECORD = 4;

  private static final int LAYOUT_ITEMCONSUMPTIONRECORD = 5;

  /**
   * Keyed by the R.layout resource id, with the local constants above as values; sized for five
   * layouts.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);
  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user_center, LAYOUT_ACTIVITYUSERCENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_about, LAYOUT_FRAGMENTABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cdkey_exchange, LAYOUT_FRAGMENTCDKEYEXCHANGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_consumption_record, LAYOUT_FRAGMENTCONSUMPTIONRECORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_consumption_record, LAYOUT_ITEMCONSUMPTIONRECORD);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A resource id not registered in the static block gives 0 here, skips the switch and ends at
    // the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag records which layout folder the inflated view came from, so it decides between the
      // sw600dp binding and the default one.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYUSERCENTER: {
          // Example: activity_user_center inflated from the sw600dp folder carries the tag
          // layout-sw600dp/activity_user_center_0 and gets ActivityUserCenterBindingSw600dpImpl;
          // the plain layout tag gets ActivityUserCenterBindingImpl.
          if ("layout-sw600dp/activity_user_center_0".equals(tag)) {
            return new ActivityUserCenterBindingSw600dpImpl(component, view);
          }
          if ("layout/activity_user_center_0".equals(tag)) {
            return new ActivityUserCenterBindingImpl(component, view);
          }
          // A known layout with an unexpected tag throws instead of returning null, so a mismatch
          // between a layout file and this mapper fails immediately.
          throw new IllegalArgumentException("The tag for activity_user_center is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABOUT: {
          // fragment_about and fragment_cdkey_exchange have only a default layout, so each accepts
          // a single tag.
          if ("layout/fragment_about_0".equals(tag)) {
            return new FragmentAboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCDKEYEXCHANGE: {
          if ("layout/fragment_cdkey_exchange_0".equals(tag)) {
            return new FragmentCdkeyExchangeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_cdkey_exchange is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONSUMPTIONRECORD: {
          if ("layout/fragment_consumption_record_0".equals(tag)) {
            return new FragmentConsumptionRecordBindingImpl(component, view);
          }
          if ("layout-sw600dp/fragment_consumption_record_0".equals(tag)) {
            return new FragmentConsumptionRecordBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_consumption_record is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCONSUMPTIONRECORD: {
          if ("layout-sw600dp/item_consumption_record_0".equals(tag)) {
            return new ItemConsumptionRecordBindingSw600dpImpl(component, view);
          }
          if ("layout/item_consumption_record_0".equals(tag)) {
            return new ItemConsumptionRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_consumption_record is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller that this mapper does not handle the layout id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Handles layouts inflated as several root views; a null or empty array returns null before
    // any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked: a known layout whose first root has no tag throws,
      // and every other path returns null.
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
    // The default and sw600dp tags map to the same layout resource, so the variant is lost here;
    // an unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry; for example, 3 gives item and 8 gives
    // null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.quadavio.cloud.cloudgame.DataBinderMapperImpl());
    result.add(new com.quadavio.cloud.core.DataBinderMapperImpl());
    result.add(new com.quadavio.cloud.coreui.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class, so the array is filled only when convertBrIdToString first touches it;
   * its indices mirror the BR constants.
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
    /**
     * Eight tags cover five layouts, because activity_user_center, fragment_consumption_record and
     * item_consumption_record each have a default and an sw600dp tag.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout-sw600dp/activity_user_center_0", com.quadavio.cloud.usercenter.R.layout.activity_user_center);
      sKeys.put("layout/activity_user_center_0", com.quadavio.cloud.usercenter.R.layout.activity_user_center);
      sKeys.put("layout/fragment_about_0", com.quadavio.cloud.usercenter.R.layout.fragment_about);
      sKeys.put("layout/fragment_cdkey_exchange_0", com.quadavio.cloud.usercenter.R.layout.fragment_cdkey_exchange);
      sKeys.put("layout/fragment_consumption_record_0", com.quadavio.cloud.usercenter.R.layout.fragment_consumption_record);
      sKeys.put("layout-sw600dp/fragment_consumption_record_0", com.quadavio.cloud.usercenter.R.layout.fragment_consumption_record);
      sKeys.put("layout-sw600dp/item_consumption_record_0", com.quadavio.cloud.usercenter.R.layout.item_consumption_record);
      sKeys.put("layout/item_consumption_record_0", com.quadavio.cloud.usercenter.R.layout.item_consumption_record);
    }
  }
}
