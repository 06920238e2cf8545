/*
 * Declares the data binding class for the home_enter_queue_info layout. It keeps final references
 * to twelve views of that layout and a bindable CloudQueueViewModel. It also offers static
 * factories that inflate the layout or bind a view that is already inflated. Every factory passes
 * R.layout.home_enter_queue_info to ViewDataBinding, and a subclass such as
 * HomeEnterQueueInfoBindingImpl fills the view fields through the protected constructor. Setting
 * the view model is abstract, so the subclass can flag it dirty and schedule a rebind.
 */
package com.quadavio.cloud.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quadavio.cloud.coreui.widget.HGCloudButton;
import com.quadavio.cloud.home.R;
import com.quadavio.cloud.home.enter.queue.CloudQueueViewModel;

public abstract class HomeEnterQueueInfoBinding extends ViewDataBinding {
  @NonNull
  public final HGCloudButton btnChangeQueue;

  @NonNull
  public final ConstraintLayout containerQueueBlock;

  @NonNull
  public final ImageView ivInfoFastQueue;

  @NonNull
  public final ImageView ivInfoWaitTime;

  @NonNull
  public final ImageView ivWaitTimeClock;

  @NonNull
  public final ConstraintLayout layoutChargeArea;

  @NonNull
  public final ConstraintLayout layoutQueueInfo;

  @NonNull
  public final TextView tvFastQueueSubtitle;

  @NonNull
  public final TextView tvFastQueueTitle;

  @NonNull
  public final TextView tvWaitTimeLabel;

  @NonNull
  public final TextView tvWaitTimeUnit;

  @NonNull
  public final TextView tvWaitTimeValue;

  @Bindable
  protected CloudQueueViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass tracks; the Impl passes 4. The
   * views are stored as given, and the argument order must match the subclass's casts.
   */
  protected HomeEnterQueueInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HGCloudButton btnChangeQueue, ConstraintLayout containerQueueBlock, ImageView ivInfoFastQueue,
      ImageView ivInfoWaitTime, ImageView ivWaitTimeClock, ConstraintLayout layoutChargeArea,
      ConstraintLayout layoutQueueInfo, TextView tvFastQueueSubtitle, TextView tvFastQueueTitle,
      TextView tvWaitTimeLabel, TextView tvWaitTimeUnit, TextView tvWaitTimeValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnChangeQueue = btnChangeQueue;
    this.containerQueueBlock = containerQueueBlock;
    this.ivInfoFastQueue = ivInfoFastQueue;
    this.ivInfoWaitTime = ivInfoWaitTime;
    this.ivWaitTimeClock = ivWaitTimeClock;
    this.layoutChargeArea = layoutChargeArea;
    this.layoutQueueInfo = layoutQueueInfo;
    this.tvFastQueueSubtitle = tvFastQueueSubtitle;
    this.tvFastQueueTitle = tvFastQueueTitle;
    this.tvWaitTimeLabel = tvWaitTimeLabel;
    this.tvWaitTimeUnit = tvWaitTimeUnit;
    this.tvWaitTimeValue = tvWaitTimeValue;
  }

  /**
   * Implementations store the model, flag every bound text as dirty and request a rebind. Null is
   * allowed and leaves the bound texts empty.
   */
  public abstract void setViewModel(@Nullable CloudQueueViewModel viewModel);

  @Nullable
  public CloudQueueViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default binding component, so callers that do not set one can use this overload.
   */
  @NonNull
  public static HomeEnterQueueInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeEnterQueueInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated layout is added to root. When it is false, root only
    // supplies layout parameters.
    return ViewDataBinding.<HomeEnterQueueInfoBinding>inflateInternal(inflater, R.layout.home_enter_queue_info, root, attachToRoot, component);
  }

  @NonNull
  public static HomeEnterQueueInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeEnterQueueInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes null root and false attach, so the returned root view has no parent until the caller
    // adds it.
    return ViewDataBinding.<HomeEnterQueueInfoBinding>inflateInternal(inflater, R.layout.home_enter_queue_info, null, false, component);
  }

  @NonNull
  public static HomeEnterQueueInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeEnterQueueInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view that was already inflated from home_enter_queue_info instead of inflating a new
    // one. The result is cast to this type.
    return (HomeEnterQueueInfoBinding)bind(component, view, R.layout.home_enter_queue_info);
  }
}
