/*
 * Declares typed handles for the settings fragment layout. These are a blur scrim, the panel
 * ConstraintLayout, the included title container binding and the settings ListView. It also holds
 * a bindable titleText string. The subclass implements setTitleText and the binding itself. The
 * static inflate and bind methods pass home_fragment_setting to ViewDataBinding's helpers and use
 * the default DataBindingComponent when none is given.
 */
package com.quadavio.cloud.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.quadavio.cloud.home.R;

public abstract class HomeFragmentSettingBinding extends ViewDataBinding {
  @NonNull
  public final com.quadavio.cloud.coreui.widget.blur.RealtimeBlurView blurSettingScrim;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clSettingPanel;

  /**
   * Nested binding for the included title container layout, defined in the coreui module.
   */
  @NonNull
  public final com.quadavio.cloud.coreui.databinding.LayoutTitleContainerBinding llTitleContainer;

  @NonNull
  public final android.widget.ListView lvSettingList;

  @Bindable
  protected java.lang.String mTitleText;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass may watch. The
   * handles arrive already cast by the subclass.
   */
  protected HomeFragmentSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, com.quadavio.cloud.coreui.widget.blur.RealtimeBlurView blurSettingScrim, androidx.constraintlayout.widget.ConstraintLayout clSettingPanel, com.quadavio.cloud.coreui.databinding.LayoutTitleContainerBinding llTitleContainer, android.widget.ListView lvSettingList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blurSettingScrim = blurSettingScrim;
    this.clSettingPanel = clSettingPanel;
    this.llTitleContainer = llTitleContainer;
    this.lvSettingList = lvSettingList;
  }

  /**
   * Subclasses store the text and schedule a rebind. The views change on the next binding pass,
   * not during this call.
   */
  public abstract void setTitleText(@Nullable java.lang.String titleText);

  @Nullable
  public java.lang.String getTitleText() {
    return mTitleText;
  }

  @NonNull
  public static HomeFragmentSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses whatever default component DataBindingUtil currently holds.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeFragmentSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters, and attachToRoot decides whether the inflated view is also
    // added to it.
    return ViewDataBinding.<HomeFragmentSettingBinding>inflateInternal(inflater, R.layout.home_fragment_setting, root, attachToRoot, component);
  }

  @NonNull
  public static HomeFragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeFragmentSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with a null parent, so the result is detached and has no parent layout parameters.
    return ViewDataBinding.<HomeFragmentSettingBinding>inflateInternal(inflater, R.layout.home_fragment_setting, null, false, component);
  }

  @NonNull
  public static HomeFragmentSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeFragmentSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view is the root of a home_fragment_setting layout.
    return (HomeFragmentSettingBinding)bind(component, view, R.layout.home_fragment_setting);
  }
}
