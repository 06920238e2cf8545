/*
 * Base binding type for the fragment_cdkey_exchange layout, which exposes no view fields or
 * variables, with static ways to obtain one. inflate builds the layout's views, into a parent or
 * on their own. bind wraps views that already hold this layout. Overloads without a component fill
 * in DataBindingUtil's default component and delegate to the deprecated versions, which call
 * ViewDataBinding's inflateInternal or bind.
 */
package com.quadavio.cloud.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.quadavio.cloud.usercenter.R;

public abstract class FragmentCdkeyExchangeBinding extends ViewDataBinding {
  /**
   * _localFieldCount sizes ViewDataBinding's observable tracking; FragmentCdkeyExchangeBindingImpl
   * passes 0.
   */
  protected FragmentCdkeyExchangeBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static FragmentCdkeyExchangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCdkeyExchangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCdkeyExchangeBinding>inflateInternal(inflater, R.layout.fragment_cdkey_exchange, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCdkeyExchangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCdkeyExchangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the inflated root comes back detached and LayoutInflater ignores its layout_
    // attributes.
    return ViewDataBinding.<FragmentCdkeyExchangeBinding>inflateInternal(inflater, R.layout.fragment_cdkey_exchange, null, false, component);
  }

  @NonNull
  public static FragmentCdkeyExchangeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCdkeyExchangeBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentCdkeyExchangeBinding)bind(component, view, R.layout.fragment_cdkey_exchange);
  }
}
