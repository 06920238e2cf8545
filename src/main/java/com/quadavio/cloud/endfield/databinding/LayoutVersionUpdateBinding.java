/*
 * Base binding for the version update layout that exposes its progress bar and progress text view
 * as final fields and has no variables. The static inflate methods inflate layout_version_update
 * through ViewDataBinding, optionally into a parent. The bind methods attach to a view already
 * inflated from that layout. Each pair has a deprecated overload that takes an explicit binding
 * component.
 */
package com.quadavio.cloud.endfield.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quadavio.cloud.endfield.R;

/**
 * Base binding for the layout_version_update layout: one final field per view with an id and no
 * variables.
 */
public abstract class LayoutVersionUpdateBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar pbUpdate;

  @NonNull
  public final TextView tvUpdateProgress;

  protected LayoutVersionUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar pbUpdate, TextView tvUpdateProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pbUpdate = pbUpdate;
    this.tvUpdateProgress = tvUpdateProgress;
  }

  @NonNull
  public static LayoutVersionUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the overload with the default component, so both paths build the same binding.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutVersionUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated view is added to root; when false, root only
    // supplies layout parameters.
    return ViewDataBinding.<LayoutVersionUpdateBinding>inflateInternal(inflater, R.layout.layout_version_update, root, attachToRoot, component);
  }

  public static LayoutVersionUpdateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutVersionUpdateBinding bind(@NonNull View view, @Nullable Object component) {
    return (LayoutVersionUpdateBinding)bind(component, view, R.layout.layout_version_update);
  }
}
