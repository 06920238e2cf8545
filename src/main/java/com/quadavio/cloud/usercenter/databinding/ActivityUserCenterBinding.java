/*
 * Declares the typed view handles and the two bindable variables, titleText and viewmodel, of the
 * activity_user_center layout, along with the static inflate and bind entry points. The concrete
 * subclasses fill the view fields in their constructors and implement the two setters; the getters
 * here only return the stored values. Every inflate and bind overload goes to the data binding
 * library with R.layout.activity_user_center and, unless one is given, the default binding
 * component. The object returned is whichever subclass the library maps to the inflated variant of
 * that layout.
 */
package com.quadavio.cloud.usercenter.databinding;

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
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavio.cloud.coreui.databinding.LayoutTitleContainerBinding;
import com.quadavio.cloud.coreui.widget.blur.RealtimeBlurView;
import com.quadavio.cloud.usercenter.R;
import com.quadavio.cloud.usercenter.UserCenterViewModel;

public abstract class ActivityUserCenterBinding extends ViewDataBinding {
  /**
   * Nullable because only one variant of the layout has this view;
   * ActivityUserCenterBindingSw600dpImpl passes null here, so callers must check before using it.
   */
  @Nullable
  public final RealtimeBlurView blurUserCenterMask;

  @NonNull
  public final RealtimeBlurView blurUserCenterScrim;

  @NonNull
  public final ConstraintLayout containerDefaultContent;

  @NonNull
  public final ConstraintLayout containerMenuList;

  @NonNull
  public final ConstraintLayout containerUserInfo;

  @NonNull
  public final FrameLayout flUserCenterContent;

  @NonNull
  public final FragmentContainerView fragmentUserCenterNested;

  @NonNull
  public final FrameLayout ivUserAvatar;

  @NonNull
  public final ImageView ivUserProfile;

  /**
   * This is a nested binding for the included title layout, not a plain view; the title reaches it
   * through this binding's setTitleText.
   */
  @NonNull
  public final LayoutTitleContainerBinding llTitleContainer;

  @NonNull
  public final TextView tvUidLabel;

  @NonNull
  public final TextView tvUidValue;

  @NonNull
  public final RecyclerView userCenterMenuList;

  @NonNull
  public final LinearLayout viewDividerVertical;

  /**
   * Only the subclass setters write this, and they also mark the binding dirty; assigning the
   * field directly would skip the rebind.
   */
  @Bindable
  protected String mTitleText;

  @Bindable
  protected UserCenterViewModel mViewmodel;

  /**
   * _localFieldCount is the number of observable slots the subclass watches; both subclasses pass
   * 2.
   */
  protected ActivityUserCenterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RealtimeBlurView blurUserCenterMask, RealtimeBlurView blurUserCenterScrim,
      ConstraintLayout containerDefaultContent, ConstraintLayout containerMenuList,
      ConstraintLayout containerUserInfo, FrameLayout flUserCenterContent,
      FragmentContainerView fragmentUserCenterNested, FrameLayout ivUserAvatar, ImageView ivUserProfile,
      LayoutTitleContainerBinding llTitleContainer, TextView tvUidLabel, TextView tvUidValue,
      RecyclerView userCenterMenuList, LinearLayout viewDividerVertical) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blurUserCenterMask = blurUserCenterMask;
    this.blurUserCenterScrim = blurUserCenterScrim;
    this.containerDefaultContent = containerDefaultContent;
    this.containerMenuList = containerMenuList;
    this.containerUserInfo = containerUserInfo;
    this.flUserCenterContent = flUserCenterContent;
    this.fragmentUserCenterNested = fragmentUserCenterNested;
    this.ivUserAvatar = ivUserAvatar;
    this.ivUserProfile = ivUserProfile;
    this.llTitleContainer = llTitleContainer;
    this.tvUidLabel = tvUidLabel;
    this.tvUidValue = tvUidValue;
    this.userCenterMenuList = userCenterMenuList;
    this.viewDividerVertical = viewDividerVertical;
  }

  /**
   * Implementations store the value, set a dirty bit and request a rebind, so views change on the
   * next binding pass, not during this call.
   */
  public abstract void setViewmodel(@Nullable UserCenterViewModel viewmodel);

  @Nullable
  public UserCenterViewModel getViewmodel() {
    return mViewmodel;
  }

  public abstract void setTitleText(@Nullable String titleText);

  @Nullable
  public String getTitleText() {
    return mTitleText;
  }

  @NonNull
  public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root and attachToRoot behave as in LayoutInflater.inflate; only the binding component is
    // filled in with the default.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityUserCenterBinding>inflateInternal(inflater, R.layout.activity_user_center, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, so no parent supplies layout params to the root
    // view.
    return ViewDataBinding.<ActivityUserCenterBinding>inflateInternal(inflater, R.layout.activity_user_center, null, false, component);
  }

  @NonNull
  public static ActivityUserCenterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityUserCenterBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of an inflated activity_user_center layout; the cast relies on the
    // library returning this type for that layout id.
    return (ActivityUserCenterBinding)bind(component, view, R.layout.activity_user_center);
  }
}
