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

public abstract class ShopFragmentBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView btnShopClose;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clMainContent;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clShopHeader;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout clShopRoot;

  @NonNull
  public final android.widget.ImageView ivSidebarSelectedBar;

  @NonNull
  public final android.widget.FrameLayout llShopContent;

  @NonNull
  public final android.widget.LinearLayout llShopContentInner;

  @NonNull
  public final com.quadavio.cloud.home.shop.components.ShopHorizontalClipRecyclerView rvProducts;

  @NonNull
  public final android.widget.TextView tvShopTitle;

  @NonNull
  public final com.quadavio.cloud.home.shop.components.ShopBannerView viewBanner;

  @NonNull
  public final com.quadavio.cloud.home.shop.components.ShopEmptyView viewShopEmpty;

  @NonNull
  public final com.quadavio.cloud.home.shop.components.ShopSidebarView viewSidebar;

  @NonNull
  public final com.quadavio.cloud.home.shop.components.ShopTitlebarAssetView viewTitlebarAsset;

  @Bindable
  protected com.quadavio.cloud.home.shop.ShopViewModel mViewmodel;

  protected ShopFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView btnShopClose, androidx.constraintlayout.widget.ConstraintLayout clMainContent, androidx.constraintlayout.widget.ConstraintLayout clShopHeader, androidx.constraintlayout.widget.ConstraintLayout clShopRoot, android.widget.ImageView ivSidebarSelectedBar, android.widget.FrameLayout llShopContent, android.widget.LinearLayout llShopContentInner, com.quadavio.cloud.home.shop.components.ShopHorizontalClipRecyclerView rvProducts, android.widget.TextView tvShopTitle, com.quadavio.cloud.home.shop.components.ShopBannerView viewBanner, com.quadavio.cloud.home.shop.components.ShopEmptyView viewShopEmpty, com.quadavio.cloud.home.shop.components.ShopSidebarView viewSidebar, com.quadavio.cloud.home.shop.components.ShopTitlebarAssetView viewTitlebarAsset) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnShopClose = btnShopClose;
    this.clMainContent = clMainContent;
    this.clShopHeader = clShopHeader;
    this.clShopRoot = clShopRoot;
    this.ivSidebarSelectedBar = ivSidebarSelectedBar;
    this.llShopContent = llShopContent;
    this.llShopContentInner = llShopContentInner;
    this.rvProducts = rvProducts;
    this.tvShopTitle = tvShopTitle;
    this.viewBanner = viewBanner;
    this.viewShopEmpty = viewShopEmpty;
    this.viewSidebar = viewSidebar;
    this.viewTitlebarAsset = viewTitlebarAsset;
  }

  public abstract void setViewmodel(@Nullable com.quadavio.cloud.home.shop.ShopViewModel viewmodel);

  @Nullable
  public com.quadavio.cloud.home.shop.ShopViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static ShopFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShopFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ShopFragmentBinding>inflateInternal(inflater, R.layout.shop_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ShopFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShopFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ShopFragmentBinding>inflateInternal(inflater, R.layout.shop_fragment, null, false, component);
  }

  @NonNull
  public static ShopFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShopFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (ShopFragmentBinding)bind(component, view, R.layout.shop_fragment);
  }
}
