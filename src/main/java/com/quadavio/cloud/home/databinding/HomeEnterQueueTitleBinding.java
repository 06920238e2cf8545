/*
 * Declares the data binding class for the home_enter_queue_title layout. It holds final references
 * to nine of its views and a bindable CloudQueueViewModel. Static inflate and bind factories all
 * resolve R.layout.home_enter_queue_title through ViewDataBinding, and a subclass such as
 * HomeEnterQueueTitleBindingImpl supplies the views through the protected constructor. The view
 * model setter is abstract so the subclass can pair it with dirty tracking.
 */
package com.quadavio.cloud.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public abstract class HomeEnterQueueTitleBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnMinimizeQueue;

  @NonNull
  public final LinearLayout containerQueueSubTitle;

  @NonNull
  public final ConstraintLayout containerQueueTitle;

  @NonNull
  public final ImageView ivTitleDeco;

  @NonNull
  public final ImageView ivTitleDecoCircle;

  @NonNull
  public final ImageView ivTitleDecoUnion;

  @NonNull
  public final TextView tvQueueSubTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vTitleDivider;

  /**
   * Last model given to setViewModel, null until then; getViewModel returns it as stored.
   */
  @Bindable
  protected CloudQueueViewModel mViewModel;

  /**
   * The Impl passes 1 as _localFieldCount for its single observed LiveData. btnMinimizeQueue is
   * typed TextView and vTitleDivider is a plain View.
   */
  protected HomeEnterQueueTitleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnMinimizeQueue, LinearLayout containerQueueSubTitle,
      ConstraintLayout containerQueueTitle, ImageView ivTitleDeco, ImageView ivTitleDecoCircle,
      ImageView ivTitleDecoUnion, TextView tvQueueSubTitle, TextView tvTitle, View vTitleDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMinimizeQueue = btnMinimizeQueue;
    this.containerQueueSubTitle = containerQueueSubTitle;
    this.containerQueueTitle = containerQueueTitle;
    this.ivTitleDeco = ivTitleDeco;
    this.ivTitleDecoCircle = ivTitleDecoCircle;
    this.ivTitleDecoUnion = ivTitleDecoUnion;
    this.tvQueueSubTitle = tvQueueSubTitle;
    this.tvTitle = tvTitle;
    this.vTitleDivider = vTitleDivider;
  }

  /**
   * Implementations store the model and schedule a rebind of the subtitle text. Null empties that
   * text.
   */
  public abstract void setViewModel(@Nullable CloudQueueViewModel viewModel);

  @Nullable
  public CloudQueueViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Three-argument form that uses the default binding component.
   */
  @NonNull
  public static HomeEnterQueueTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeEnterQueueTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated layout is added to root or root only supplies
    // layout parameters.
    return ViewDataBinding.<HomeEnterQueueTitleBinding>inflateInternal(inflater, R.layout.home_enter_queue_title, root, attachToRoot, component);
  }

  @NonNull
  public static HomeEnterQueueTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeEnterQueueTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must place the returned root view.
    return ViewDataBinding.<HomeEnterQueueTitleBinding>inflateInternal(inflater, R.layout.home_enter_queue_title, null, false, component);
  }

  @NonNull
  public static HomeEnterQueueTitleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeEnterQueueTitleBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from home_enter_queue_title and casts the result to this type.
    return (HomeEnterQueueTitleBinding)bind(component, view, R.layout.home_enter_queue_title);
  }
}
