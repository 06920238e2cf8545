/*
 * Base binding for the splash layout. It holds the start button container and the viewModel
 * variable. Its static inflate and bind methods load or attach the activity_splash layout through
 * ViewDataBinding and return the concrete binding.
 */
package com.quadavio.cloud.endfield.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quadavio.cloud.endfield.R;
import com.quadavio.cloud.endfield.splash.SplashViewModel;

/**
 * Base binding for the activity_splash layout: the start button container and the viewModel
 * variable whose launch step shows it.
 */
public abstract class ActivitySplashBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout containerStartButton;

  /**
   * Read by getViewModel; only the subclass's setViewModel writes it and requests a rebind.
   */
  @Bindable
  protected SplashViewModel mViewModel;

  protected ActivitySplashBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout containerStartButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerStartButton = containerStartButton;
  }

  public abstract void setViewModel(@Nullable SplashViewModel viewModel);

  @Nullable
  public SplashViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the result is not attached and the caller must place its root,
    // such as by setting it as the content view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySplashBinding>inflateInternal(inflater, R.layout.activity_splash, null, false, component);
  }

  public static ActivitySplashBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySplashBinding bind(@NonNull View view, @Nullable Object component) {
    // Attaches to a view that was already inflated from activity_splash instead of inflating a new
    // one.
    return (ActivitySplashBinding)bind(component, view, R.layout.activity_splash);
  }
}
