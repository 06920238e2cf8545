/*
 * Declares the data binding class for the home_fragment_enter_game layout. It holds a
 * RealtimeBlurView scrim, a FrameLayout container and a plain loading View, plus a bindable
 * EnterGameViewModel. Static inflate and bind factories route through ViewDataBinding with
 * R.layout.home_fragment_enter_game, and a subclass passes the views into the protected
 * constructor. Here the accessor pair is spelled setViewmodel and getViewmodel.
 */
package com.quadavio.cloud.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quadavio.cloud.coreui.widget.blur.RealtimeBlurView;
import com.quadavio.cloud.home.R;
import com.quadavio.cloud.home.enter.EnterGameViewModel;

public abstract class HomeFragmentEnterGameBinding extends ViewDataBinding {
  @NonNull
  public final RealtimeBlurView blurEnterGameScrim;

  @NonNull
  public final FrameLayout enterGameContainer;

  @NonNull
  public final View loadingContainer;

  /**
   * Model last given to setViewmodel; null until it is set.
   */
  @Bindable
  protected EnterGameViewModel mViewmodel;

  /**
   * Stores the three views as passed, in the same order as the parameters.
   */
  protected HomeFragmentEnterGameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RealtimeBlurView blurEnterGameScrim, FrameLayout enterGameContainer, View loadingContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blurEnterGameScrim = blurEnterGameScrim;
    this.enterGameContainer = enterGameContainer;
    this.loadingContainer = loadingContainer;
  }

  /**
   * Abstract so the concrete binding can track the change and rebind. Null is accepted.
   */
  public abstract void setViewmodel(@Nullable EnterGameViewModel viewmodel);

  @Nullable
  public EnterGameViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static HomeFragmentEnterGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeFragmentEnterGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the layout is added to root; otherwise root only supplies layout
    // parameters.
    return ViewDataBinding.<HomeFragmentEnterGameBinding>inflateInternal(inflater, R.layout.home_fragment_enter_game, root, attachToRoot, component);
  }

  @NonNull
  public static HomeFragmentEnterGameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeFragmentEnterGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the caller must add the returned root view.
    return ViewDataBinding.<HomeFragmentEnterGameBinding>inflateInternal(inflater, R.layout.home_fragment_enter_game, null, false, component);
  }

  @NonNull
  public static HomeFragmentEnterGameBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeFragmentEnterGameBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from home_fragment_enter_game and casts the result to this
    // type.
    return (HomeFragmentEnterGameBinding)bind(component, view, R.layout.home_fragment_enter_game);
  }
}
