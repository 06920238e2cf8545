/*
 * Gives typed access to the views of the home_activity_main layout and to the HomeViewModel bound
 * to it, on top of the ViewDataBinding base class. Each view is exposed as a final field filled
 * once by the constructor, and the view model is kept in a @Bindable field that setViewmodel, left
 * to a subclass, updates. Callers get an instance through the static inflate overloads, which
 * inflate the layout, or through bind, which wraps a view that is already inflated. All of them
 * pass the same layout id to ViewDataBinding, and the shorter overloads fill in DataBindingUtil's
 * default component.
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
import androidx.fragment.app.FragmentContainerView;

import com.quadavio.cloud.coreui.widget.FocusCropImageView;
import com.quadavio.cloud.coreui.widget.HGCloudButton;
import com.quadavio.cloud.coreui.widget.blur.RealtimeBlurView;
import com.quadavio.cloud.home.HomeViewModel;
import com.quadavio.cloud.home.R;
import com.quadavio.cloud.home.banner.HomeBannerView;

@SuppressWarnings("unchecked")
public abstract class HomeActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final RealtimeBlurView blurMask;

  @NonNull
  public final RealtimeBlurView blurPlayCard;

  @NonNull
  public final RealtimeBlurView blurTimeCard;

  @NonNull
  public final ConstraintLayout clPlayCardInfo;

  @NonNull
  public final ConstraintLayout clTimeCard;

  @NonNull
  public final ConstraintLayout clUserInfo;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final ConstraintLayout homeActivityRoot;

  @NonNull
  public final ConstraintLayout homeAssetCard;

  @NonNull
  public final FocusCropImageView ivBgMain;

  @NonNull
  public final ImageView ivBgTopSlash;

  @NonNull
  public final ImageView ivCardHeaderLogo;

  @NonNull
  public final ImageView ivCustomerService;

  @NonNull
  public final ImageView ivDownload;

  @NonNull
  public final ImageView ivExit;

  @NonNull
  public final ImageView ivFreeInfo;

  @NonNull
  public final ImageView ivNotice;

  @NonNull
  public final ImageView ivPaidInfo;

  @NonNull
  public final ImageView ivPlayCardIcon;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ImageView ivUser;

  @NonNull
  public final ImageView ivUserAvatar;

  @NonNull
  public final LinearLayout llTopButtons;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final HGCloudButton startGame;

  @NonNull
  public final TextView tvFreeLabel;

  @NonNull
  public final TextView tvFreeTime;

  @NonNull
  public final TextView tvPaidLabel;

  @NonNull
  public final TextView tvPaidTime;

  @NonNull
  public final TextView tvPlayCardStatus;

  @NonNull
  public final HGCloudButton tvRechargeBtn;

  @NonNull
  public final HGCloudButton tvRenewBtn;

  @NonNull
  public final TextView tvUid;

  @NonNull
  public final TextView tvUidValue;

  @NonNull
  public final TextView tvUsingPlayCard;

  @NonNull
  public final HomeBannerView vBanner;

  @NonNull
  public final View vDivider;

  @NonNull
  public final ImageView vRedDotNotice;

  @NonNull
  public final ImageView vRedDotService;

  @Bindable
  protected HomeViewModel mViewmodel;

  /**
   * Called with the inflated root view and each view from the layout, while _localFieldCount goes
   * to the base class unchanged. Arguments are stored in the fields of the same name, so adding or
   * removing a view means changing this parameter list and the caller that supplies it in step.
   */
  protected HomeActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RealtimeBlurView blurMask, RealtimeBlurView blurPlayCard, RealtimeBlurView blurTimeCard,
      ConstraintLayout clPlayCardInfo, ConstraintLayout clTimeCard, ConstraintLayout clUserInfo,
      FragmentContainerView fragmentContainer, ConstraintLayout homeActivityRoot,
      ConstraintLayout homeAssetCard, FocusCropImageView ivBgMain, ImageView ivBgTopSlash,
      ImageView ivCardHeaderLogo, ImageView ivCustomerService, ImageView ivDownload,
      ImageView ivExit, ImageView ivFreeInfo, ImageView ivNotice, ImageView ivPaidInfo,
      ImageView ivPlayCardIcon, ImageView ivQrCode, ImageView ivSetting, ImageView ivUser,
      ImageView ivUserAvatar, LinearLayout llTopButtons, ImageView logo, HGCloudButton startGame,
      TextView tvFreeLabel, TextView tvFreeTime, TextView tvPaidLabel, TextView tvPaidTime,
      TextView tvPlayCardStatus, HGCloudButton tvRechargeBtn, HGCloudButton tvRenewBtn,
      TextView tvUid, TextView tvUidValue, TextView tvUsingPlayCard, HomeBannerView vBanner,
      View vDivider, ImageView vRedDotNotice, ImageView vRedDotService) {
    // The base class must be set up first, as Java requires super to run before the fields are
    // assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.blurMask = blurMask;
    this.blurPlayCard = blurPlayCard;
    this.blurTimeCard = blurTimeCard;
    this.clPlayCardInfo = clPlayCardInfo;
    this.clTimeCard = clTimeCard;
    this.clUserInfo = clUserInfo;
    this.fragmentContainer = fragmentContainer;
    this.homeActivityRoot = homeActivityRoot;
    this.homeAssetCard = homeAssetCard;
    this.ivBgMain = ivBgMain;
    this.ivBgTopSlash = ivBgTopSlash;
    this.ivCardHeaderLogo = ivCardHeaderLogo;
    this.ivCustomerService = ivCustomerService;
    this.ivDownload = ivDownload;
    this.ivExit = ivExit;
    this.ivFreeInfo = ivFreeInfo;
    this.ivNotice = ivNotice;
    this.ivPaidInfo = ivPaidInfo;
    this.ivPlayCardIcon = ivPlayCardIcon;
    this.ivQrCode = ivQrCode;
    this.ivSetting = ivSetting;
    this.ivUser = ivUser;
    this.ivUserAvatar = ivUserAvatar;
    this.llTopButtons = llTopButtons;
    this.logo = logo;
    this.startGame = startGame;
    this.tvFreeLabel = tvFreeLabel;
    this.tvFreeTime = tvFreeTime;
    this.tvPaidLabel = tvPaidLabel;
    this.tvPaidTime = tvPaidTime;
    this.tvPlayCardStatus = tvPlayCardStatus;
    this.tvRechargeBtn = tvRechargeBtn;
    this.tvRenewBtn = tvRenewBtn;
    this.tvUid = tvUid;
    this.tvUidValue = tvUidValue;
    this.tvUsingPlayCard = tvUsingPlayCard;
    this.vBanner = vBanner;
    this.vDivider = vDivider;
    this.vRedDotNotice = vRedDotNotice;
    this.vRedDotService = vRedDotService;
  }

  /**
   * Abstract, so a subclass decides how the new view model is stored and applied to the views.
   */
  public abstract void setViewmodel(@Nullable HomeViewModel viewmodel);

  @Nullable
  public HomeViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * Inflates with DataBindingUtil's default component; root and attachToRoot act as in
   * LayoutInflater.inflate, where root supplies layout params and, when attachToRoot is true,
   * becomes the parent of the new view.
   */
  @NonNull
  public static HomeActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id fixes which XML this binding inflates, and the explicit type argument types
    // the result as this class.
    return ViewDataBinding.<HomeActivityMainBinding>inflateInternal(inflater, R.layout.home_activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static HomeActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the component overload below, which inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null as root and false for attachToRoot leaves the new view detached, and with no
    // parent the root's layout attributes produce no layout params.
    return ViewDataBinding.<HomeActivityMainBinding>inflateInternal(inflater, R.layout.home_activity_main, null, false, component);
  }

  /**
   * Wraps a view that was already inflated, using the default component instead of inflating
   * again.
   */
  public static HomeActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HomeActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind looks up the views using the home_activity_main id, so the passed view should
    // come from that layout; the result is cast down to this class.
    return (HomeActivityMainBinding)bind(component, view, R.layout.home_activity_main);
  }
}
