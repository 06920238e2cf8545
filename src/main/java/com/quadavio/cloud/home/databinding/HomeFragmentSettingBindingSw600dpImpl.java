package com.quadavio.cloud.home.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import com.quadavio.cloud.home.BR;
import com.quadavio.cloud.home.R;

public class HomeFragmentSettingBindingSw600dpImpl extends HomeFragmentSettingBinding {
  @Nullable
  private static final IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = new IncludedLayouts(5);
    sIncludes.setIncludes(3,
            new String[] {"layout_title_container"},
            new int[] {1},
            new int[] {R.layout.layout_title_container});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.blur_setting_scrim, 2);
    sViewsWithIds.put(R.id.lv_setting_list, 4);
  }

  @NonNull
  private final android.widget.FrameLayout mboundView0;

  private long mDirtyFlags = -1L;

  public HomeFragmentSettingBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private HomeFragmentSettingBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1,
          (com.quadavio.cloud.coreui.widget.blur.RealtimeBlurView) bindings[2],
          (androidx.constraintlayout.widget.ConstraintLayout) bindings[3],
          (com.quadavio.cloud.coreui.databinding.LayoutTitleContainerBinding) bindings[1],
          (android.widget.ListView) bindings[4]
          );
    this.clSettingPanel.setTag(null);
    setContainedBinding(this.llTitleContainer);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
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
      setTitleText((java.lang.String) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setTitleText(@Nullable java.lang.String TitleText) {
    this.mTitleText = TitleText;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.titleText);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    llTitleContainer.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object_, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String titleText = mTitleText;
    if ((dirtyFlags & 0x3L) != 0) {
        this.llTitleContainer.setTitleText(titleText);
    }
    executeBindingsOn(llTitleContainer);
  }
  /* flag mapping
      flag 0 (0x1L): titleText
      flag 1 (0x2L): null
    flag mapping end*/
}
