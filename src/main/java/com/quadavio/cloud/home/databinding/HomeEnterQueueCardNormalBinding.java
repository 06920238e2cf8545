/*
 * Declares typed handles for the normal queue card layout. These are an exit button, a container
 * and nested bindings for the included info and title layouts. It also holds the
 * CloudQueueViewModel property. The subclass provides setViewModel and the actual binding. The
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

public abstract class HomeEnterQueueCardNormalBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView btnExitQueue;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout containerDialog;

  /**
   * Binding for the included queue info layout. It receives this card's view model.
   */
  @NonNull
  public final com.quadavio.cloud.home.databinding.HomeEnterQueueInfoBinding layoutQueueBlock;

  /**
   * Binding for the included title layout. It receives the same view model.
   */
  @NonNull
  public final com.quadavio.cloud.home.databinding.HomeEnterQueueTitleBinding layoutTitle;

  @Bindable
  protected com.quadavio.cloud.home.enter.queue.CloudQueueViewModel mViewModel;

  /**
   * Stores the handles in the order the subclass casts them from its mapped slot array.
   */
  protected HomeEnterQueueCardNormalBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView btnExitQueue, androidx.constraintlayout.widget.ConstraintLayout containerDialog, com.quadavio.cloud.home.databinding.HomeEnterQueueInfoBinding layoutQueueBlock, com.quadavio.cloud.home.databinding.HomeEnterQueueTitleBinding layoutTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnExitQueue = btnExitQueue;
    this.containerDialog = containerDialog;
    this.layoutQueueBlock = layoutQueueBlock;
    this.layoutTitle = layoutTitle;
  }

  /**
   * The views update on the next executeBindings, not inside this call.
   */
  public abstract void setViewModel(@Nullable com.quadavio.cloud.home.enter.queue.CloudQueueViewModel viewModel);

  @Nullable
  public com.quadavio.cloud.home.enter.queue.CloudQueueViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HomeEnterQueueCardNormalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component that DataBindingUtil currently holds.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeEnterQueueCardNormalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters, and attachToRoot decides whether the inflated view is also
    // added to it.
    return ViewDataBinding.<HomeEnterQueueCardNormalBinding>inflateInternal(inflater, R.layout.home_enter_queue_card_normal, root, attachToRoot, component);
  }

  @NonNull
  public static HomeEnterQueueCardNormalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeEnterQueueCardNormalBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Has no parent, so the result is detached and gets no parent layout parameters.
    return ViewDataBinding.<HomeEnterQueueCardNormalBinding>inflateInternal(inflater, R.layout.home_enter_queue_card_normal, null, false, component);
  }

  @NonNull
  public static HomeEnterQueueCardNormalBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeEnterQueueCardNormalBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only if the view is the root of a home_enter_queue_card_normal layout.
    return (HomeEnterQueueCardNormalBinding)bind(component, view, R.layout.home_enter_queue_card_normal);
  }
}
