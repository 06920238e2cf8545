/*
 * Binding for the default activity_user_center layout. The constructor maps 15 view slots, passes
 * them to the base class and starts fully dirty. Setters and onFieldChange only set bits in
 * mDirtyFlags and request a rebind. executeBindings then takes and clears those bits under the
 * lock and updates only the views they cover: it shows viewmodel.userUid in tvUidValue and passes
 * titleText to the included title binding.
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

public class ActivityUserCenterBindingImpl extends ActivityUserCenterBinding {
  private static final IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // 15 slots: 0 is the root, 1 is the container that holds the include, 2 is tvUidValue, 3 is
    // the include itself, and 4 to 14 are the views mapped by id below.
    sIncludes = new IncludedLayouts(15);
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
    sViewsWithIds.put(R.id.blur_user_center_mask, 14);
  }

  private final ConstraintLayout containerRoot;

  /**
   * Starts at -1 (every bit set) until the constructor's invalidateAll narrows it to 0x10; any
   * nonzero value means a pass is pending.
   */
  private long mDirtyFlags = -1L;

  public ActivityUserCenterBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }

  private ActivityUserCenterBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot numbers must match sIncludes and sViewsWithIds; for example, slot 14
    // (blur_user_center_mask) becomes blurUserCenterMask. The 2 covers local fields 0 and 1
    // handled in onFieldChange.
    super(bindingComponent, root, 2,
          (com.quadavio.cloud.coreui.widget.blur.RealtimeBlurView) bindings[14],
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
    // Makes this binding the container of the title include, so the include's rebind requests go
    // through this binding's passes.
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
        // Assigns rather than ORs, because 0x10 alone falls in both update masks of
        // executeBindings. The include is invalidated too, since its own flags are separate.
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
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setTitleText(@Nullable String TitleText) {
    this.mTitleText = TitleText;
    synchronized(this) {
      // 0x4 falls only in the 0x14 mask, so a new title refreshes the include's text without
      // reading the uid again.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.titleText);
    super.requestRebind();
  }

  @Override
  public void setViewmodel(@Nullable UserCenterViewModel Viewmodel) {
    this.mViewmodel = Viewmodel;
    synchronized(this) {
      // 0x8 falls only in the 0x19 mask, so the next pass re-reads userUid from the new viewmodel
      // and re-registers its observer but leaves the title alone.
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
          // 0x2 is in neither update mask, so it only makes a pass pending; the include's own
          // bindings then run through executeBindingsOn.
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
      // Because the flags are copied and cleared under the lock, a change made during this pass
      // sets fresh bits and causes another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String titleText = mTitleText;
    com.quadavio.cloud.usercenter.UserCenterViewModel viewmodel = mViewmodel;
    java.lang.String viewmodelUserUidGetValue = null;
    com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewmodelUserUid = null;

    if ((dirtyFlags & 0x19L) != 0) {



                    if (viewmodel != null) {
                        // read viewmodel.userUid
                        viewmodelUserUid = viewmodel.getUserUid();
                    }
                    // This runs even when viewmodel is null; local field 0 is then cleared, so an
                    // earlier viewmodel's LiveData stops driving this binding.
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

        // With no viewmodel, or a LiveData with no value, null is passed to the adapter for
        // tvUidValue.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUidValue, viewmodelUserUidGetValue);
    }
    // Runs the include's pending bindings on every pass, including one triggered only by 0x2.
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
