/*
 * Declares the binding for the home_enter_cloud_queue_dialog layout. Its fields hold that layout's
 * views, together with two nested bindings for the big and normal queue cards, and mViewModel
 * holds the bound CloudQueueViewModel. Static inflate and bind methods produce instances through
 * the data binding library, and a concrete subclass supplies setViewModel and the value updates.
 */
package com.quadavio.cloud.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quadavio.cloud.home.R;
import com.quadavio.cloud.home.enter.queue.CloudQueueViewModel;

/**
 * Abstract, so instances come only from inflate or bind, where the data binding library chooses
 * the concrete subclass for the layout.
 */
public abstract class HomeEnterCloudQueueDialogBinding extends ViewDataBinding {
  /**
   * Binding for an included layout; the card's views are reached through it rather than through
   * fields here.
   */
  @NonNull
  public final HomeEnterQueueCardBigBinding cardBig;

  @NonNull
  public final HomeEnterQueueCardNormalBinding cardNormal;

  @NonNull
  public final FrameLayout containerQueueCard;

  @NonNull
  public final ConstraintLayout containerQueueContent;

  @NonNull
  public final LinearLayout containerQueueModeToggle;

  @NonNull
  public final ImageView ivQueueModeToggleArrow;

  @NonNull
  public final TextView tvQueueModeToggle;

  /**
   * Assigned by the subclass's setViewModel; it stays null until a view model is set.
   */
  @Bindable
  protected CloudQueueViewModel mViewModel;

  protected HomeEnterCloudQueueDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, HomeEnterQueueCardBigBinding cardBig,
      HomeEnterQueueCardNormalBinding cardNormal, FrameLayout containerQueueCard,
      ConstraintLayout containerQueueContent, LinearLayout containerQueueModeToggle,
      ImageView ivQueueModeToggleArrow, TextView tvQueueModeToggle) {
    // _localFieldCount tells the base class how many observable fields the subclass will watch.
    super(_bindingComponent, _root, _localFieldCount);
    this.cardBig = cardBig;
    this.cardNormal = cardNormal;
    this.containerQueueCard = containerQueueCard;
    this.containerQueueContent = containerQueueContent;
    this.containerQueueModeToggle = containerQueueModeToggle;
    this.ivQueueModeToggleArrow = ivQueueModeToggleArrow;
    this.tvQueueModeToggle = tvQueueModeToggle;
  }

  public abstract void setViewModel(@Nullable CloudQueueViewModel viewModel);

  @Nullable
  public CloudQueueViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HomeEnterCloudQueueDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil; when attachToRoot is true, the inflated
    // view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeEnterCloudQueueDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HomeEnterCloudQueueDialogBinding>inflateInternal(inflater, R.layout.home_enter_cloud_queue_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static HomeEnterCloudQueueDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeEnterCloudQueueDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HomeEnterCloudQueueDialogBinding>inflateInternal(inflater, R.layout.home_enter_cloud_queue_dialog, null, false, component);
  }

  @NonNull
  public static HomeEnterCloudQueueDialogBinding bind(@NonNull View view) {
    // Returns the binding for a view already inflated from home_enter_cloud_queue_dialog, using
    // the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeEnterCloudQueueDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (HomeEnterCloudQueueDialogBinding)bind(component, view, R.layout.home_enter_cloud_queue_dialog);
  }
}
