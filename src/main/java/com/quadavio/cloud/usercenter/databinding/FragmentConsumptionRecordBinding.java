/*
 * Base binding type for the fragment_consumption_record layout. It holds the layout's views as
 * final fields, taken in the constructor, and two @Bindable variables: a title string and a
 * ConsumeHistoryViewModel. The getters return the stored variable fields, while the setters are
 * abstract, so the implementing class decides how a new value reaches the views. Static inflate
 * and bind methods create an instance from an inflater or wrap a view already holding this layout;
 * the short forms pass DataBindingUtil's default component.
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

public abstract class FragmentConsumptionRecordBinding extends ViewDataBinding {
  /**
   * Each view field is final and set only by the constructor, so it points at the same view for
   * the binding's life.
   */
  @NonNull
  public final android.widget.LinearLayout containerTabFree;

  @NonNull
  public final android.widget.LinearLayout containerTabPaid;

  @NonNull
  public final android.widget.LinearLayout containerTabPlayCard;

  @NonNull
  public final android.widget.ImageView ivBack;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvConsumptionRecords;

  @NonNull
  public final android.widget.TextView tvTabFree;

  @NonNull
  public final android.widget.TextView tvTabPaid;

  @NonNull
  public final android.widget.TextView tvTabPlayCard;

  @NonNull
  public final android.widget.TextView tvTitle;

  /**
   * Starts null; this class only reads it, in getTitleText.
   */
  @Bindable
  protected java.lang.String mTitleText;

  /**
   * Also starts null; getViewModel() returns whatever the implementing class last stored.
   */
  @Bindable
  protected com.quadavio.cloud.usercenter.consume.ConsumeHistoryViewModel mViewModel;

  /**
   * The view arguments arrive in field order and are stored unchanged; _localFieldCount goes to
   * ViewDataBinding to size its tracking of observables.
   */
  protected FragmentConsumptionRecordBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout containerTabFree, android.widget.LinearLayout containerTabPaid, android.widget.LinearLayout containerTabPlayCard, android.widget.ImageView ivBack, androidx.recyclerview.widget.RecyclerView rvConsumptionRecords, android.widget.TextView tvTabFree, android.widget.TextView tvTabPaid, android.widget.TextView tvTabPlayCard, android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerTabFree = containerTabFree;
    this.containerTabPaid = containerTabPaid;
    this.containerTabPlayCard = containerTabPlayCard;
    this.ivBack = ivBack;
    this.rvConsumptionRecords = rvConsumptionRecords;
    this.tvTabFree = tvTabFree;
    this.tvTabPaid = tvTabPaid;
    this.tvTabPlayCard = tvTabPlayCard;
    this.tvTitle = tvTitle;
  }

  public abstract void setTitleText(@Nullable java.lang.String titleText);

  @Nullable
  public java.lang.String getTitleText() {
    return mTitleText;
  }

  public abstract void setViewModel(@Nullable com.quadavio.cloud.usercenter.consume.ConsumeHistoryViewModel viewModel);

  @Nullable
  public com.quadavio.cloud.usercenter.consume.ConsumeHistoryViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentConsumptionRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConsumptionRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params; with true, the inflated tree is
    // added to root.
    return ViewDataBinding.<FragmentConsumptionRecordBinding>inflateInternal(inflater, R.layout.fragment_consumption_record, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentConsumptionRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConsumptionRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentConsumptionRecordBinding>inflateInternal(inflater, R.layout.fragment_consumption_record, null, false, component);
  }

  @NonNull
  public static FragmentConsumptionRecordBinding bind(@NonNull View view) {
    // Wraps a view already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConsumptionRecordBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentConsumptionRecordBinding)bind(component, view, R.layout.fragment_consumption_record);
  }
}
