/*
 * Binding for the Sw600dp variant of activity_user_center, which has no mask blur view. The
 * constructor maps 14 slots and passes null for blurUserCenterMask. Dirty bits, masks and update
 * steps match the default binding: setters and onFieldChange set bits, and executeBindings takes
 * them under the lock and refreshes tvUidValue from viewmodel.userUid and the include's title. The
 * userUid LiveData is local field 0 and the title include is local field 1.
 */
package com.quadavio.cloud.usercenter.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.quadavio.cloud.core.viewmodel.SafeLiveData;
import com.quadavio.cloud.coreui.databinding.LayoutTitleContainerBinding;
import com.quadavio.cloud.usercenter.BR;
import com.quadavio.cloud.usercenter.R;
import com.quadavio.cloud.usercenter.UserCenterViewModel;

public class ActivityUserCenterBindingSw600dpImpl extends ActivityUserCenterBinding {
  private static final IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // 14 slots: 0 is the root, 1 holds the include, 2 is tvUidValue, 3 is the include, and 4 to 13
    // are the ids below; no id maps to a slot 14 in this layout.
    sIncludes = new IncludedLayouts(14);
    sIncludes.setIncludes(1, 
            new String[] {"layout_title_container"},
            new int[] {3},
            new int[] {R.layout.layout_title_container});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.blur_user_center_scrim, 4);
    sViewsWithIds.put(R.id.fl_user_center_content, 5);
    sViewsWithIds.put(R.id.container_user_info, 6);
    sViewsWithIds.put(R.id.iv_user_avatar, 7);
    sViewsWithIds.put(R.id.iv_user_profile, 8);
    sViewsWithIds.put(R.id.tv_uid_label, 9);
    sViewsWithIds.put(R.id.view_divider_vertical, 10);
    sViewsWithIds.put(R.id.container_menu_list, 11);
    sViewsWithIds.put(R.id.user_center_menu_list, 12);
    sViewsWithIds.put(R.id.fragment_user_center_nested, 13);
  }

  private final ConstraintLayout containerRoot;

  /**
   * -1 marks every bit dirty until invalidateAll in the constructor replaces it with 0x10.
   */
  private long mDirtyFlags = -1L;

  public ActivityUserCenterBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }

  private ActivityUserCenterBindingSw600dpImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The leading null is blurUserCenterMask, which this layout lacks; every other view keeps the
    // slot it has in the default binding.
    super(bindingComponent, root, 2,
          null,
          (com.quadavio.cloud.coreui.widget.blur.RealtimeBlurView) bindings[4],
          (androidx.constraintlayout.widget.ConstraintLayout) bindings[1],
          (androidx.constraintlayout.widget.ConstraintLayout) bindings[11],
          (androidx.constraintlayout.widget.ConstraintLayout) bindings[6],
          (android.widget.FrameLayout) bindings[5],
          (androidx.fragment.app.FragmentContainerView) bindings[13],
          (android.widget.FrameLayout) bindings[7],
          (android.widget.ImageView) bindings[8],
          (com.quadavio.cloud.coreui.databinding.LayoutTitleContainerBinding) bindings[3],
          (android.widget.TextView) bindings[9],
          (android.widget.TextView) bindings[2],
          (androidx.recyclerview.widget.RecyclerView) bindings[12],
          (android.widget.LinearLayout) bindings[10]
          );
    this.containerDefaultContent.setTag(null);
    // Makes this binding the include's container, so the include's rebind requests are routed
    // through this binding.
    setContainedBinding(this.llTitleContainer);
    this.containerRoot = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.containerRoot.setTag(null);
    this.tvUidValue.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // A plain assignment is enough because 0x10 selects both update blocks. The include has
        // its own flags and is invalidated separately.
        mDirtyFlags = 0x10L;
    }
    llTitleContainer.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (llTitleContainer.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (BR.titleText == variableId) {
      setTitleText((String) variable);
    }
    else if (BR.viewmodel == variableId) {
      setViewmodel((com.quadavio.cloud.usercenter.UserCenterViewModel) variable);
    }
    else {
      // Unknown variable ids change nothing and return false, so the caller learns this layout has
      // no such variable.
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setTitleText(@Nullable String TitleText) {
    this.mTitleText = TitleText;
    synchronized(this) {
      // Example: only 0x4 set, so 0x4 & 0x19 is 0 and 0x4 & 0x14 is 0x4; the next pass pushes the
      // title and skips the uid block.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.titleText);
    super.requestRebind();
  }

  @Override
  public void setViewmodel(@Nullable UserCenterViewModel Viewmodel) {
    this.mViewmodel = Viewmodel;
    synchronized(this) {
      // Example: only 0x8 set, so 0x8 & 0x19 is nonzero and 0x8 & 0x14 is 0; the uid is re-read
      // and re-registered, and the title stays untouched.
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.viewmodel);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    llTitleContainer.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object_, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewmodelUserUid((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String>) object_, fieldId);
      case 1 :
        return onChangeLlTitleContainer((com.quadavio.cloud.coreui.databinding.LayoutTitleContainerBinding) object_, fieldId);
    }
    return false;
  }
  private boolean onChangeViewmodelUserUid(SafeLiveData<java.lang.String> ViewmodelUserUid,
      int fieldId) {
    // Only BR._all counts as a change here; any other field id returns false and sets nothing.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeLlTitleContainer(
      LayoutTitleContainerBinding llTitleContainer, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          // No update mask contains 0x2, so this only makes a pass pending, during which
          // executeBindingsOn refreshes the include.
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are taken and cleared atomically, so bits set by setters during the pass survive
      // for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String titleText = mTitleText;
    com.quadavio.cloud.usercenter.UserCenterViewModel viewmodel = mViewmodel;
    java.lang.String viewmodelUserUidGetValue = null;
    com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewmodelUserUid = null;

    // Entered when the uid LiveData changed (0x1), the viewmodel changed (0x8) or everything was
    // invalidated (0x10).
    if ((dirtyFlags & 0x19L) != 0) {



                    if (viewmodel != null) {
                        // read viewmodel.userUid
                        viewmodelUserUid = viewmodel.getUserUid();
                    }
                    // Called even with a null viewmodel, which clears local field 0 so a replaced
                    // viewmodel's LiveData no longer triggers rebinds.
                    updateLiveDataRegistration(0, viewmodelUserUid);


                    if (viewmodelUserUid != null) {
                        // read viewmodel.userUid.getValue()
                        viewmodelUserUidGetValue = viewmodelUserUid.getValue();
                    }
    }
    if ((dirtyFlags & 0x14L) != 0) {

        this.llTitleContainer.setTitleText(titleText);
    }
    if ((dirtyFlags & 0x19L) != 0) {

        // Null reaches the adapter when there is no viewmodel or the LiveData holds no value.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUidValue, viewmodelUserUidGetValue);
    }
    // The include's pending bindings run on every pass, whatever bits were set.
    executeBindingsOn(llTitleContainer);
  }
  /* flag mapping
      flag 0 (0x1L): viewmodel.userUid
      flag 1 (0x2L): llTitleContainer
      flag 2 (0x4L): titleText
      flag 3 (0x8L): viewmodel
      flag 4 (0x10L): null
    flag mapping end*/
}
