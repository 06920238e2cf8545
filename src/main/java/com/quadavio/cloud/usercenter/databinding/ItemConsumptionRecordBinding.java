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

public abstract class ItemConsumptionRecordBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView ivTypeBackground;

  @NonNull
  public final android.widget.ImageView ivTypeIcon;

  @NonNull
  public final android.widget.TextView tvRecordTitle;

  @NonNull
  public final android.widget.TextView tvTimeLabel;

  @NonNull
  public final android.widget.TextView tvTimeValue;

  @NonNull
  public final android.widget.TextView tvTypeLabel;

  @Bindable
  protected com.quadavio.cloud.usercenter.consume.ConsumeHistoryItem mItem;

  protected ItemConsumptionRecordBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView ivTypeBackground, android.widget.ImageView ivTypeIcon, android.widget.TextView tvRecordTitle, android.widget.TextView tvTimeLabel, android.widget.TextView tvTimeValue, android.widget.TextView tvTypeLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivTypeBackground = ivTypeBackground;
    this.ivTypeIcon = ivTypeIcon;
    this.tvRecordTitle = tvRecordTitle;
    this.tvTimeLabel = tvTimeLabel;
    this.tvTimeValue = tvTimeValue;
    this.tvTypeLabel = tvTypeLabel;
  }

  public abstract void setItem(@Nullable com.quadavio.cloud.usercenter.consume.ConsumeHistoryItem item);

  @Nullable
  public com.quadavio.cloud.usercenter.consume.ConsumeHistoryItem getItem() {
    return mItem;
  }

  @NonNull
  public static ItemConsumptionRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemConsumptionRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemConsumptionRecordBinding>inflateInternal(inflater, R.layout.item_consumption_record, root, attachToRoot, component);
  }

  @NonNull
  public static ItemConsumptionRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemConsumptionRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ItemConsumptionRecordBinding>inflateInternal(inflater, R.layout.item_consumption_record, null, false, component);
  }

  @NonNull
  public static ItemConsumptionRecordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemConsumptionRecordBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemConsumptionRecordBinding)bind(component, view, R.layout.item_consumption_record);
  }
}
