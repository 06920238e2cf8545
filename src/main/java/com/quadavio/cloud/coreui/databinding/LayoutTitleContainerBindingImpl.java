/*
 * Binds a title layout whose root and title text view are found by tag in mapBindings, while the
 * close button is found by its id. Setting titleText marks a dirty bit and requests a rebind.
 * executeBindings later reads and clears the bits under the instance lock, then writes the text
 * when a relevant bit is set.
 */
package com.quadavio.cloud.coreui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.quadavio.cloud.core.BR;
import com.quadavio.cloud.coreui.R;

/**
 * Slots: 0 the root, 1 the title (bound by its tag), 2 the close button (found by id).
 */
public class LayoutTitleContainerBindingImpl extends LayoutTitleContainerBinding {
  @Nullable
  private static final IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Only the close button needs an id entry; it lands in slot 2 of the three-slot bindings
    // array, which the constructor casts to ImageView.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_close, 2);
  }

  @NonNull
  private final android.view.ViewGroup mboundView0;

  /**
   * -1L marks every bit dirty until the constructor's invalidateAll narrows it to 0x2.
   */
  private long mDirtyFlags = -1L;

  public LayoutTitleContainerBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private LayoutTitleContainerBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0,
          (android.widget.ImageView) bindings[2],
          (android.widget.TextView) bindings[1]
          );
    this.mboundView0 = (android.view.ViewGroup) bindings[0];
    // The tags served only to locate these views in mapBindings, so they are cleared once the
    // fields hold the views.
    this.mboundView0.setTag(null);
    this.tvTitle.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the all-bit, so the first executeBindings writes the title even if setTitleText
        // was never called.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Only titleText is accepted; any other id returns false, telling the caller the variable is
    // not part of this layout.
    boolean variableSet = true;
    if (BR.titleText == variableId) {
      setTitleText((String) variable);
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
      // The bit is set under the same lock executeBindings uses to read and clear, so a set made
      // during a bind is kept for the next pass.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.titleText);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object_, int fieldId) {
    // The local field count is 0, so nothing is observed and there is never a change to handle.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // For example, after setTitleText("Help") the flags are 0x1, and 0x1 & 0x3 is nonzero, so the
    // text view gets "Help"; a null title is passed on as is.
    java.lang.String titleText = mTitleText;
    // 0x3 = 0x2 (all) | 0x1 (titleText).
    if ((dirtyFlags & 0x3L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, titleText);
    }
  }
  /* flag mapping
      flag 0 (0x1L): titleText
      flag 1 (0x2L): null
    flag mapping end*/
}
