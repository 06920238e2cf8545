/*
 * Resolves Android data-binding classes for this module's layouts. A resource layout id is first
 * turned into a small local index, and the view's tag string then picks between the default and
 * the sw600dp variant's binding class. getLayoutId does the reverse lookup from tag to resource
 * id, and convertBrIdToString turns BR ids into variable names. collectDependencies returns the
 * mappers of other modules and the base adapters, for layouts and ids this mapper does not hold.
 */
package com.quadavio.cloud.home;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quadavio.cloud.home.databinding.HomeActivityMainBindingImpl;
import com.quadavio.cloud.home.databinding.HomeActivityMainBindingSw600dpImpl;
import com.quadavio.cloud.home.databinding.HomeEnterCloudQueueDialogBindingImpl;
import com.quadavio.cloud.home.databinding.HomeEnterQueueCardBigBindingImpl;
import com.quadavio.cloud.home.databinding.HomeEnterQueueCardNormalBindingImpl;
import com.quadavio.cloud.home.databinding.HomeEnterQueueInfoBindingImpl;
import com.quadavio.cloud.home.databinding.HomeEnterQueueTitleBindingImpl;
import com.quadavio.cloud.home.databinding.HomeFragmentEnterGameBindingImpl;
import com.quadavio.cloud.home.databinding.HomeFragmentSettingBindingImpl;
import com.quadavio.cloud.home.databinding.HomeFragmentSettingBindingSw600dpImpl;
import com.quadavio.cloud.home.databinding.ShopFragmentBindingImpl;
import com.quadavio.cloud.home.databinding.ShopFragmentBindingSw600dpImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder reads 0 as "not a layout of this module".
   */
  private static final int LAYOUT_HOMEACTIVITYMAIN = 1;

  private static final int LAYOUT_HOMEENTERCLOUDQUEUEDIALOG = 2;

  private static final int LAYOUT_HOMEENTERQUEUECARDBIG = 3;

  private static final int LAYOUT_HOMEENTERQUEUECARDNORMAL = 4;

  private static final int LAYOUT_HOMEENTERQUEUEINFO = 5;

  private static final int LAYOUT_HOMEENTERQUEUETITLE = 6;

  private static final int LAYOUT_HOMEFRAGMENTENTERGAME = 7;

  private static final int LAYOUT_HOMEFRAGMENTSETTING = 8;

  private static final int LAYOUT_SHOPFRAGMENT = 9;

  /**
   * Keys are R.layout resource ids and values are the LAYOUT_* indices above; the initial capacity
   * of 9 matches the nine puts below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_activity_main, LAYOUT_HOMEACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_enter_cloud_queue_dialog, LAYOUT_HOMEENTERCLOUDQUEUEDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_enter_queue_card_big, LAYOUT_HOMEENTERQUEUECARDBIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_enter_queue_card_normal, LAYOUT_HOMEENTERQUEUECARDNORMAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_enter_queue_info, LAYOUT_HOMEENTERQUEUEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_enter_queue_title, LAYOUT_HOMEENTERQUEUETITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_fragment_enter_game, LAYOUT_HOMEFRAGMENTENTERGAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_fragment_setting, LAYOUT_HOMEFRAGMENTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.shop_fragment, LAYOUT_SHOPFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unmapped layout id gives 0, skips the whole block and returns null, so a caller can try
    // another mapper.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag records which resource folder the layout came from, and it is the only thing that
      // tells the variants apart; without a tag no binding can be chosen, so the call throws.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // home_activity_main has two variants: the tag "layout-sw600dp/home_activity_main_0"
        // selects the Sw600dp binding and "layout/home_activity_main_0" selects the default one.
        // Any other tag throws rather than falling back to the default.
        case  LAYOUT_HOMEACTIVITYMAIN: {
          if ("layout-sw600dp/home_activity_main_0".equals(tag)) {
            return new HomeActivityMainBindingSw600dpImpl(component, view);
          }
          if ("layout/home_activity_main_0".equals(tag)) {
            return new HomeActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_activity_main is invalid. Received: " + tag);
        }
        // Layouts with one variant accept only their single "layout/..._0" tag, and anything else
        // is rejected with the tag in the message.
        case  LAYOUT_HOMEENTERCLOUDQUEUEDIALOG: {
          if ("layout/home_enter_cloud_queue_dialog_0".equals(tag)) {
            return new HomeEnterCloudQueueDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_enter_cloud_queue_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEENTERQUEUECARDBIG: {
          if ("layout/home_enter_queue_card_big_0".equals(tag)) {
            return new HomeEnterQueueCardBigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_enter_queue_card_big is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEENTERQUEUECARDNORMAL: {
          if ("layout/home_enter_queue_card_normal_0".equals(tag)) {
            return new HomeEnterQueueCardNormalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_enter_queue_card_normal is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEENTERQUEUEINFO: {
          if ("layout/home_enter_queue_info_0".equals(tag)) {
            return new HomeEnterQueueInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_enter_queue_info is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEENTERQUEUETITLE: {
          if ("layout/home_enter_queue_title_0".equals(tag)) {
            return new HomeEnterQueueTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_enter_queue_title is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEFRAGMENTENTERGAME: {
          if ("layout/home_fragment_enter_game_0".equals(tag)) {
            return new HomeFragmentEnterGameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_fragment_enter_game is invalid. Received: " + tag);
        }
        // The settings screen also has a wide-screen variant; the two tags are distinct strings,
        // so the order of these checks does not change the result.
        case  LAYOUT_HOMEFRAGMENTSETTING: {
          if ("layout/home_fragment_setting_0".equals(tag)) {
            return new HomeFragmentSettingBindingImpl(component, view);
          }
          if ("layout-sw600dp/home_fragment_setting_0".equals(tag)) {
            return new HomeFragmentSettingBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_fragment_setting is invalid. Received: " + tag);
        }
        // Shop works like home_activity_main: the sw600dp tag gives ShopFragmentBindingSw600dpImpl
        // and the plain tag gives ShopFragmentBindingImpl.
        case  LAYOUT_SHOPFRAGMENT: {
          if ("layout-sw600dp/shop_fragment_0".equals(tag)) {
            return new ShopFragmentBindingSw600dpImpl(component, view);
          }
          if ("layout/shop_fragment_0".equals(tag)) {
            return new ShopFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for shop_fragment is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP, because every case above
    // either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // In the multi-root overload, null or empty input returns null before any lookup, so views[0]
    // below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a known layout whose first view has a tag still ends in null
      // here; only a missing tag on views[0] throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same value as a tag that is not in the map.
    if (tag == null) {
      return 0;
    }
    // For example, both "layout-sw600dp/shop_fragment_0" and "layout/shop_fragment_0" return
    // R.layout.shop_fragment, because the two variants share one resource id.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a missing key, so any id outside 0..7 gives null rather
    // than an exception.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Each call builds five new mapper instances, matching the initial capacity, and returns them
    // in this fixed order.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.quadavio.cloud.cloudgame.DataBinderMapperImpl());
    result.add(new com.quadavio.cloud.core.DataBinderMapperImpl());
    result.add(new com.quadavio.cloud.coreui.DataBinderMapperImpl());
    result.add(new com.quadavio.cloud.usercenter.DataBinderMapperImpl());
    return result;
  }

  /**
   * Mirrors BR: each key is a BR constant and each value is that field's name, for example 4 maps
   * to "playGameViewModel". The map is built when this holder class is first used.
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

  /**
   * Holds twelve tag strings. Three layouts have two tags each and six have one, so only nine
   * distinct resource ids appear as values. The map is built on the first getLayoutId call with a
   * non-null tag.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout-sw600dp/home_activity_main_0", com.quadavio.cloud.home.R.layout.home_activity_main);
      sKeys.put("layout/home_activity_main_0", com.quadavio.cloud.home.R.layout.home_activity_main);
      sKeys.put("layout/home_enter_cloud_queue_dialog_0", com.quadavio.cloud.home.R.layout.home_enter_cloud_queue_dialog);
      sKeys.put("layout/home_enter_queue_card_big_0", com.quadavio.cloud.home.R.layout.home_enter_queue_card_big);
      sKeys.put("layout/home_enter_queue_card_normal_0", com.quadavio.cloud.home.R.layout.home_enter_queue_card_normal);
      sKeys.put("layout/home_enter_queue_info_0", com.quadavio.cloud.home.R.layout.home_enter_queue_info);
      sKeys.put("layout/home_enter_queue_title_0", com.quadavio.cloud.home.R.layout.home_enter_queue_title);
      sKeys.put("layout/home_fragment_enter_game_0", com.quadavio.cloud.home.R.layout.home_fragment_enter_game);
      sKeys.put("layout/home_fragment_setting_0", com.quadavio.cloud.home.R.layout.home_fragment_setting);
      sKeys.put("layout-sw600dp/home_fragment_setting_0", com.quadavio.cloud.home.R.layout.home_fragment_setting);
      sKeys.put("layout-sw600dp/shop_fragment_0", com.quadavio.cloud.home.R.layout.shop_fragment);
      sKeys.put("layout/shop_fragment_0", com.quadavio.cloud.home.R.layout.shop_fragment);
    }
  }
}
