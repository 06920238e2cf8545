/*
 * Holds typed references to every view of the play-game settings fragment layout, plus four
 * bindable variables: two view models and the active bitrate and fps choices. The constructor
 * receives the views in a fixed parameter order and stores each in a final field, after handing
 * the observed-field count to ViewDataBinding. The setters are abstract, so a concrete subclass
 * stores each variable and schedules the rebind, and the getters read the protected fields
 * directly. Every static inflate and bind overload targets R.layout.play_game_setting_fragment,
 * and the ones without a component argument pass DataBindingUtil's default component.
 */
package com.quadavio.cloud.cloudgame.databinding;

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

import com.quadavio.cloud.cloudgame.R;
import com.quadavio.cloud.cloudgame.enums.BitrateActiveEnum;
import com.quadavio.cloud.cloudgame.enums.FpsActiveEnum;
import com.quadavio.cloud.cloudgame.model.GameSettingViewModel;
import com.quadavio.cloud.cloudgame.model.PlayGameViewModel;
import com.quadavio.cloud.cloudgame.view.GameSettingBannerView;
import com.quadavio.cloud.coreui.widget.CloudSwitch;
import com.quadavio.cloud.coreui.widget.HGCloudButton;

/**
 * Abstract: the subclass that mapBindings-style code creates supplies the bindable setters and the
 * binding logic, while this type is what callers hold and inflate through.
 */
public abstract class PlayGameSettingFragmentBinding extends ViewDataBinding {
  /**
   * Each view field is final and assigned once in the constructor, so it points at the same view
   * for the binding's lifetime.
   */
  @NonNull
  public final HGCloudButton btnSettingRecharge;

  @NonNull
  public final HGCloudButton btnSettingRenew;

  @NonNull
  public final ImageView customServiceArrow;

  @NonNull
  public final ConstraintLayout customServiceLayout;

  @NonNull
  public final TextView customServiceTitle;

  @NonNull
  public final ImageView dataSavingCheck;

  @NonNull
  public final ConstraintLayout dataSavingContainer;

  @NonNull
  public final TextView dataSavingTitle;

  @NonNull
  public final ImageView downloadGameArrow;

  @NonNull
  public final ConstraintLayout downloadGameLayout;

  @NonNull
  public final TextView downloadGameTitle;

  /**
   * The 30 and 60 fps labels sit inside their own containers, next to the check images
   * ivFps30Check and ivFps60Check.
   */
  @NonNull
  public final TextView fps30;

  @NonNull
  public final ConstraintLayout fps30Container;

  @NonNull
  public final TextView fps60;

  @NonNull
  public final ConstraintLayout fps60Container;

  @NonNull
  public final ConstraintLayout fpsLayout;

  @NonNull
  public final TextView fpsTitle;

  @NonNull
  public final ImageView fpsTitleIcon;

  @NonNull
  public final ImageView freeTimeInfoIcon;

  @NonNull
  public final ImageView ivFps30Check;

  @NonNull
  public final ImageView ivFps60Check;

  /**
   * The close, detail and simple check images pair with tvNetworkClose, tvNetworkDetail and
   * tvNetworkSimple further down.
   */
  @NonNull
  public final ImageView ivNetworkCloseCheck;

  @NonNull
  public final ImageView ivNetworkDetailCheck;

  @NonNull
  public final ImageView ivNetworkSimpleCheck;

  @NonNull
  public final ImageView ivSettingFreeIcon;

  @NonNull
  public final ImageView ivSettingPaidIcon;

  @NonNull
  public final ImageView ivSettingPlayCardIcon;

  @NonNull
  public final ConstraintLayout networkCloseContainer;

  @NonNull
  public final ConstraintLayout networkDetailContainer;

  @NonNull
  public final ConstraintLayout networkLayout;

  @NonNull
  public final ConstraintLayout networkSimpleContainer;

  @NonNull
  public final TextView networkStatusTitle;

  @NonNull
  public final ImageView nodeIv;

  @NonNull
  public final ImageView qualityEnhanceIcon;

  @NonNull
  public final ConstraintLayout qualityEnhanceLayout;

  @NonNull
  public final TextView qualityEnhanceTitle;

  @NonNull
  public final ConstraintLayout qualityLayout;

  @NonNull
  public final TextView qualityTitle;

  /**
   * sdCheck, ultraclearCheck and dataSavingCheck belong to separate containers, each with its own
   * title.
   */
  @NonNull
  public final ImageView sdCheck;

  @NonNull
  public final ConstraintLayout sdContainer;

  @NonNull
  public final TextView sdTitle;

  @NonNull
  public final LinearLayout settingExitArea;

  @NonNull
  public final ConstraintLayout settingPassArea;

  @NonNull
  public final ConstraintLayout settingPayArea;

  @NonNull
  public final TextView settingPayTypeInfo;

  @NonNull
  public final TextView settingPlayTime;

  @NonNull
  public final ConstraintLayout settingTitleContainer;

  @NonNull
  public final ImageView settingTitleDivider;

  @NonNull
  public final TextView settingTitleNodeId;

  @NonNull
  public final TextView settingUid;

  @NonNull
  public final ImageView settingUserProfile;

  /**
   * Typed as the project's CloudSwitch widget rather than a platform switch, so callers can use
   * its own API directly.
   */
  @NonNull
  public final CloudSwitch switchQualityEnhance;

  @NonNull
  public final TextView tvNetworkClose;

  @NonNull
  public final TextView tvNetworkDetail;

  @NonNull
  public final TextView tvNetworkSimple;

  @NonNull
  public final TextView tvSettingFreeLabel;

  @NonNull
  public final TextView tvSettingFreeTime;

  @NonNull
  public final TextView tvSettingPaidLabel;

  @NonNull
  public final TextView tvSettingPaidTime;

  @NonNull
  public final TextView tvSettingPlayCard;

  @NonNull
  public final TextView tvSettingPlayCardActive;

  @NonNull
  public final ImageView ultraclearCheck;

  @NonNull
  public final ConstraintLayout ultraclearContainer;

  @NonNull
  public final TextView ultraclearTitle;

  /**
   * A custom banner view. The subclass casts its slot to this type, so the layout must declare
   * this class at that position.
   */
  @NonNull
  public final GameSettingBannerView vSettingBanner;

  @NonNull
  public final View vSettingPayDivider1;

  @NonNull
  public final View vSettingPayDivider2;

  @Bindable
  protected GameSettingViewModel mViewmodel;

  @Bindable
  protected PlayGameViewModel mPlayGameViewModel;

  /**
   * Null until setBitrateActiveEnum is called; the getter below returns it without any default.
   */
  @Bindable
  protected BitrateActiveEnum mBitrateActiveEnum;

  @Bindable
  protected FpsActiveEnum mFpsActiveEnum;

  /**
   * The parameter order is the contract with the subclass, which passes views by array slot. A
   * view added to or removed from the layout needs the same change here, in the fields and in that
   * call.
   */
  protected PlayGameSettingFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HGCloudButton btnSettingRecharge, HGCloudButton btnSettingRenew, ImageView customServiceArrow,
      ConstraintLayout customServiceLayout, TextView customServiceTitle, ImageView dataSavingCheck,
      ConstraintLayout dataSavingContainer, TextView dataSavingTitle, ImageView downloadGameArrow,
      ConstraintLayout downloadGameLayout, TextView downloadGameTitle, TextView fps30,
      ConstraintLayout fps30Container, TextView fps60, ConstraintLayout fps60Container,
      ConstraintLayout fpsLayout, TextView fpsTitle, ImageView fpsTitleIcon,
      ImageView freeTimeInfoIcon, ImageView ivFps30Check, ImageView ivFps60Check,
      ImageView ivNetworkCloseCheck, ImageView ivNetworkDetailCheck, ImageView ivNetworkSimpleCheck,
      ImageView ivSettingFreeIcon, ImageView ivSettingPaidIcon, ImageView ivSettingPlayCardIcon,
      ConstraintLayout networkCloseContainer, ConstraintLayout networkDetailContainer,
      ConstraintLayout networkLayout, ConstraintLayout networkSimpleContainer,
      TextView networkStatusTitle, ImageView nodeIv, ImageView qualityEnhanceIcon,
      ConstraintLayout qualityEnhanceLayout, TextView qualityEnhanceTitle,
      ConstraintLayout qualityLayout, TextView qualityTitle, ImageView sdCheck,
      ConstraintLayout sdContainer, TextView sdTitle, LinearLayout settingExitArea,
      ConstraintLayout settingPassArea, ConstraintLayout settingPayArea, TextView settingPayTypeInfo,
      TextView settingPlayTime, ConstraintLayout settingTitleContainer,
      ImageView settingTitleDivider, TextView settingTitleNodeId, TextView settingUid,
      ImageView settingUserProfile, CloudSwitch switchQualityEnhance, TextView tvNetworkClose,
      TextView tvNetworkDetail, TextView tvNetworkSimple, TextView tvSettingFreeLabel,
      TextView tvSettingFreeTime, TextView tvSettingPaidLabel, TextView tvSettingPaidTime,
      TextView tvSettingPlayCard, TextView tvSettingPlayCardActive, ImageView ultraclearCheck,
      ConstraintLayout ultraclearContainer, TextView ultraclearTitle,
      GameSettingBannerView vSettingBanner, View vSettingPayDivider1, View vSettingPayDivider2) {
    // _localFieldCount tells ViewDataBinding how many observable fields the subclass will
    // register, so it must equal the highest registration id plus one.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSettingRecharge = btnSettingRecharge;
    this.btnSettingRenew = btnSettingRenew;
    this.customServiceArrow = customServiceArrow;
    this.customServiceLayout = customServiceLayout;
    this.customServiceTitle = customServiceTitle;
    this.dataSavingCheck = dataSavingCheck;
    this.dataSavingContainer = dataSavingContainer;
    this.dataSavingTitle = dataSavingTitle;
    this.downloadGameArrow = downloadGameArrow;
    this.downloadGameLayout = downloadGameLayout;
    this.downloadGameTitle = downloadGameTitle;
    this.fps30 = fps30;
    this.fps30Container = fps30Container;
    this.fps60 = fps60;
    this.fps60Container = fps60Container;
    this.fpsLayout = fpsLayout;
    this.fpsTitle = fpsTitle;
    this.fpsTitleIcon = fpsTitleIcon;
    this.freeTimeInfoIcon = freeTimeInfoIcon;
    this.ivFps30Check = ivFps30Check;
    this.ivFps60Check = ivFps60Check;
    this.ivNetworkCloseCheck = ivNetworkCloseCheck;
    this.ivNetworkDetailCheck = ivNetworkDetailCheck;
    this.ivNetworkSimpleCheck = ivNetworkSimpleCheck;
    this.ivSettingFreeIcon = ivSettingFreeIcon;
    this.ivSettingPaidIcon = ivSettingPaidIcon;
    this.ivSettingPlayCardIcon = ivSettingPlayCardIcon;
    this.networkCloseContainer = networkCloseContainer;
    this.networkDetailContainer = networkDetailContainer;
    this.networkLayout = networkLayout;
    this.networkSimpleContainer = networkSimpleContainer;
    this.networkStatusTitle = networkStatusTitle;
    this.nodeIv = nodeIv;
    this.qualityEnhanceIcon = qualityEnhanceIcon;
    this.qualityEnhanceLayout = qualityEnhanceLayout;
    this.qualityEnhanceTitle = qualityEnhanceTitle;
    this.qualityLayout = qualityLayout;
    this.qualityTitle = qualityTitle;
    this.sdCheck = sdCheck;
    this.sdContainer = sdContainer;
    this.sdTitle = sdTitle;
    this.settingExitArea = settingExitArea;
    this.settingPassArea = settingPassArea;
    this.settingPayArea = settingPayArea;
    this.settingPayTypeInfo = settingPayTypeInfo;
    this.settingPlayTime = settingPlayTime;
    this.settingTitleContainer = settingTitleContainer;
    this.settingTitleDivider = settingTitleDivider;
    this.settingTitleNodeId = settingTitleNodeId;
    this.settingUid = settingUid;
    this.settingUserProfile = settingUserProfile;
    this.switchQualityEnhance = switchQualityEnhance;
    this.tvNetworkClose = tvNetworkClose;
    this.tvNetworkDetail = tvNetworkDetail;
    this.tvNetworkSimple = tvNetworkSimple;
    this.tvSettingFreeLabel = tvSettingFreeLabel;
    this.tvSettingFreeTime = tvSettingFreeTime;
    this.tvSettingPaidLabel = tvSettingPaidLabel;
    this.tvSettingPaidTime = tvSettingPaidTime;
    this.tvSettingPlayCard = tvSettingPlayCard;
    this.tvSettingPlayCardActive = tvSettingPlayCardActive;
    this.ultraclearCheck = ultraclearCheck;
    this.ultraclearContainer = ultraclearContainer;
    this.ultraclearTitle = ultraclearTitle;
    this.vSettingBanner = vSettingBanner;
    this.vSettingPayDivider1 = vSettingPayDivider1;
    this.vSettingPayDivider2 = vSettingPayDivider2;
  }

  /**
   * Abstract so the subclass can record a dirty bit and request a rebind along with storing the
   * value; a plain field write would not refresh the views.
   */
  public abstract void setViewmodel(@Nullable GameSettingViewModel viewmodel);

  /**
   * Reads the field without locking and may return null before the variable is set.
   */
  @Nullable
  public GameSettingViewModel getViewmodel() {
    return mViewmodel;
  }

  public abstract void setPlayGameViewModel(@Nullable PlayGameViewModel playGameViewModel);

  @Nullable
  public PlayGameViewModel getPlayGameViewModel() {
    return mPlayGameViewModel;
  }

  public abstract void setBitrateActiveEnum(@Nullable BitrateActiveEnum bitrateActiveEnum);

  @Nullable
  public BitrateActiveEnum getBitrateActiveEnum() {
    return mBitrateActiveEnum;
  }

  public abstract void setFpsActiveEnum(@Nullable FpsActiveEnum fpsActiveEnum);

  @Nullable
  public FpsActiveEnum getFpsActiveEnum() {
    return mFpsActiveEnum;
  }

  /**
   * Inflates without a parent, returning a binding whose root is detached.
   */
  @NonNull
  public static PlayGameSettingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PlayGameSettingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent and false leaves the inflated root unattached and without
    // parent-derived layout params; the caller must add it to a container.
    return ViewDataBinding.<PlayGameSettingFragmentBinding>inflateInternal(inflater, R.layout.play_game_setting_fragment, null, false, component);
  }

  @NonNull
  public static PlayGameSettingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, which is null unless one was installed
    // globally.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PlayGameSettingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a non-null root and attachToRoot true, the inflated view is added to root as well as
    // bound.
    return ViewDataBinding.<PlayGameSettingFragmentBinding>inflateInternal(inflater, R.layout.play_game_setting_fragment, root, attachToRoot, component);
  }

  /**
   * For a view already inflated from play_game_setting_fragment, for example one produced by a
   * fragment's own inflation.
   */
  @NonNull
  public static PlayGameSettingFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PlayGameSettingFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Resolves the binding class from the layout id, and the cast assumes that class extends this
    // one.
    return (PlayGameSettingFragmentBinding)bind(component, view, R.layout.play_game_setting_fragment);
  }
}
