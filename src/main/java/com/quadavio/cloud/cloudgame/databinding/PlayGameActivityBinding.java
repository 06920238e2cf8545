/*
 * Declares the binding for the play_game_activity layout: final references to its views plus a
 * bindable PlayGameViewModel. The static inflate methods create the views and the binding together
 * from R.layout.play_game_activity. bind wraps a view that is already inflated. Both routes pass a
 * component to ViewDataBinding, which is the default component unless one is given. Subclasses
 * implement setViewmodel, and getViewmodel reads the field they may set.
 */
package com.quadavio.cloud.cloudgame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.quadavio.cloud.cloudgame.model.PlayGameViewModel;
import com.quadavio.cloud.coreui.widget.FocusCropImageView;
import com.quadavio.cloud.coreui.widget.LoadingView;

public abstract class PlayGameActivityBinding extends ViewDataBinding {
  /**
   * Every view field is assigned exactly once in the constructor and is declared non-null; by name
   * prefix they form the container, loading, networkDetail, networkState, playGame and reconnect
   * groups.
   */
  @NonNull
  public final FrameLayout containerView;

  @NonNull
  public final FocusCropImageView loadingBg;

  @NonNull
  public final ConstraintLayout loadingGroup;

  @NonNull
  public final View loadingMask;

  @NonNull
  public final LoadingView loadingProgress;

  @NonNull
  public final TextView loadingTv;

  @NonNull
  public final LinearLayout networkDetailBandwidthContainer;

  @NonNull
  public final ImageView networkDetailBandwidthIcon;

  @NonNull
  public final TextView networkDetailBandwidthValue;

  @NonNull
  public final LinearLayout networkDetailFpsContainer;

  @NonNull
  public final ImageView networkDetailFpsIcon;

  @NonNull
  public final TextView networkDetailFpsValue;

  @NonNull
  public final LinearLayout networkDetailLatencyContainer;

  @NonNull
  public final ImageView networkDetailLatencyIcon;

  @NonNull
  public final TextView networkDetailLatencyValue;

  @NonNull
  public final LinearLayout networkDetailLossRateContainer;

  @NonNull
  public final ImageView networkDetailLossRateIcon;

  @NonNull
  public final TextView networkDetailLossRateValue;

  @NonNull
  public final ConstraintLayout networkState;

  @NonNull
  public final TextView networkStateDelay;

  @NonNull
  public final LinearLayout networkStateDetail;

  @NonNull
  public final ImageView networkStateIcon;

  @NonNull
  public final FrameLayout playGameLayout;

  @NonNull
  public final FocusCropImageView reconnectBg;

  @NonNull
  public final ConstraintLayout reconnectGroup;

  @NonNull
  public final View reconnectMask;

  @NonNull
  public final LoadingView reconnectProgress;

  @NonNull
  public final TextView reconnectTv;

  @Bindable
  protected PlayGameViewModel mViewmodel;

  /**
   * _localFieldCount goes to ViewDataBinding for its own field tracking; each view argument is
   * stored in the field of the same name, so callers must pass the views in this exact order.
   */
  protected PlayGameActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout containerView, FocusCropImageView loadingBg, ConstraintLayout loadingGroup,
      View loadingMask, LoadingView loadingProgress, TextView loadingTv,
      LinearLayout networkDetailBandwidthContainer, ImageView networkDetailBandwidthIcon,
      TextView networkDetailBandwidthValue, LinearLayout networkDetailFpsContainer,
      ImageView networkDetailFpsIcon, TextView networkDetailFpsValue,
      LinearLayout networkDetailLatencyContainer, ImageView networkDetailLatencyIcon,
      TextView networkDetailLatencyValue, LinearLayout networkDetailLossRateContainer,
      ImageView networkDetailLossRateIcon, TextView networkDetailLossRateValue,
      ConstraintLayout networkState, TextView networkStateDelay, LinearLayout networkStateDetail,
      ImageView networkStateIcon, FrameLayout playGameLayout, FocusCropImageView reconnectBg,
      ConstraintLayout reconnectGroup, View reconnectMask, LoadingView reconnectProgress,
      TextView reconnectTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerView = containerView;
    this.loadingBg = loadingBg;
    this.loadingGroup = loadingGroup;
    this.loadingMask = loadingMask;
    this.loadingProgress = loadingProgress;
    this.loadingTv = loadingTv;
    this.networkDetailBandwidthContainer = networkDetailBandwidthContainer;
    this.networkDetailBandwidthIcon = networkDetailBandwidthIcon;
    this.networkDetailBandwidthValue = networkDetailBandwidthValue;
    this.networkDetailFpsContainer = networkDetailFpsContainer;
    this.networkDetailFpsIcon = networkDetailFpsIcon;
    this.networkDetailFpsValue = networkDetailFpsValue;
    this.networkDetailLatencyContainer = networkDetailLatencyContainer;
    this.networkDetailLatencyIcon = networkDetailLatencyIcon;
    this.networkDetailLatencyValue = networkDetailLatencyValue;
    this.networkDetailLossRateContainer = networkDetailLossRateContainer;
    this.networkDetailLossRateIcon = networkDetailLossRateIcon;
    this.networkDetailLossRateValue = networkDetailLossRateValue;
    this.networkState = networkState;
    this.networkStateDelay = networkStateDelay;
    this.networkStateDetail = networkStateDetail;
    this.networkStateIcon = networkStateIcon;
    this.playGameLayout = playGameLayout;
    this.reconnectBg = reconnectBg;
    this.reconnectGroup = reconnectGroup;
    this.reconnectMask = reconnectMask;
    this.reconnectProgress = reconnectProgress;
    this.reconnectTv = reconnectTv;
  }

  /**
   * Abstract, so the concrete binding decides how storing a new model updates the views; null is
   * allowed.
   */
  public abstract void setViewmodel(@Nullable PlayGameViewModel viewmodel);

  @Nullable
  public PlayGameViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * Uses DataBindingUtil's default component; with attachToRoot true the inflated layout is added
   * to root, and with false root only supplies layout parameters.
   */
  @NonNull
  public static PlayGameActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayGameActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.play_game_activity and returns the binding for its root,
    // typed as PlayGameActivityBinding.
    return ViewDataBinding.<PlayGameActivityBinding>inflateInternal(inflater, R.layout.play_game_activity, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the view is not attached and no parent layout parameters are
   * applied.
   */
  @NonNull
  public static PlayGameActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayGameActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes null and false for root and attachToRoot; that is all that separates this from the
    // four-argument form.
    return ViewDataBinding.<PlayGameActivityBinding>inflateInternal(inflater, R.layout.play_game_activity, null, false, component);
  }

  /**
   * For a view that has already been inflated; the layout id passed on is always
   * R.layout.play_game_activity, whatever the view came from.
   */
  public static PlayGameActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayGameActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the lookup for R.layout.play_game_activity produced this binding type.
    return (PlayGameActivityBinding)bind(component, view, R.layout.play_game_activity);
  }
}
