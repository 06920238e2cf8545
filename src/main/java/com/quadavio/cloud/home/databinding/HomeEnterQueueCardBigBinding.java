/*
 * Declares typed handles for the big queue card layout. These are an exit button, a container, two
 * banner views and two nested bindings for the included info and title layouts. It also holds the
 * CloudQueueViewModel property. The subclass provides setViewModel and the binding logic. The
 * static inflate and bind methods pass the layout id to ViewDataBinding's helpers and use the
 * default DataBindingComponent when none is given.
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

public abstract class HomeEnterQueueCardBigBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView btnExitQueueBig;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout containerDialogBig;

  /**
   * Binding for the included queue info layout. The subclass passes it the same view model this
   * card receives.
   */
  @NonNull
  public final com.quadavio.cloud.home.databinding.HomeEnterQueueInfoBinding layoutQueueBlockBig;

  /**
   * Binding for the included title layout. It receives the same view model.
   */
  @NonNull
  public final com.quadavio.cloud.home.databinding.HomeEnterQueueTitleBinding layoutTitleBig;

  @NonNull
  public final com.quadavio.cloud.coreui.widget.BannerView vQueueBannerFirst;

  @NonNull
  public final com.quadavio.cloud.coreui.widget.BannerView vQueueBannerSecond;

  @Bindable
  protected com.quadavio.cloud.home.enter.queue.CloudQueueViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable fields the subclass may watch. The handles are
   * stored exactly as the subclass casts them from its mapped view array.
   */
  protected HomeEnterQueueCardBigBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView btnExitQueueBig, androidx.constraintlayout.widget.ConstraintLayout containerDialogBig, com.quadavio.cloud.home.databinding.HomeEnterQueueInfoBinding layoutQueueBlockBig, com.quadavio.cloud.home.databinding.HomeEnterQueueTitleBinding layoutTitleBig, com.quadavio.cloud.coreui.widget.BannerView vQueueBannerFirst, com.quadavio.cloud.coreui.widget.BannerView vQueueBannerSecond) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnExitQueueBig = btnExitQueueBig;
    this.containerDialogBig = containerDialogBig;
    this.layoutQueueBlockBig = layoutQueueBlockBig;
    this.layoutTitleBig = layoutTitleBig;
    this.vQueueBannerFirst = vQueueBannerFirst;
    this.vQueueBannerSecond = vQueueBannerSecond;
  }

  /**
   * Implementations store the value, mark it dirty and request a rebind. The views update on the
   * next executeBindings, not inside this call.
   */
  public abstract void setViewModel(@Nullable com.quadavio.cloud.home.enter.queue.CloudQueueViewModel viewModel);

  @Nullable
  public com.quadavio.cloud.home.enter.queue.CloudQueueViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HomeEnterQueueCardBigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component that DataBindingUtil currently holds.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeEnterQueueCardBigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters. With true, the inflated view
    // is also added to root.
    return ViewDataBinding.<HomeEnterQueueCardBigBinding>inflateInternal(inflater, R.layout.home_enter_queue_card_big, root, attachToRoot, component);
  }

  @NonNull
  public static HomeEnterQueueCardBigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeEnterQueueCardBigBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent, so the inflated root is not attached and receives no layout parameters
    // from a parent.
    return ViewDataBinding.<HomeEnterQueueCardBigBinding>inflateInternal(inflater, R.layout.home_enter_queue_card_big, null, false, component);
  }

  @NonNull
  public static HomeEnterQueueCardBigBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeEnterQueueCardBigBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of a home_enter_queue_card_big layout.
    return (HomeEnterQueueCardBigBinding)bind(component, view, R.layout.home_enter_queue_card_big);
  }
}
