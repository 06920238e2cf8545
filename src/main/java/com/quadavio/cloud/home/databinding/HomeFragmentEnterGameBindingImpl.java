/*
 * Binds the enter-game fragment layout. It has no includes and maps four slots: the root
 * FrameLayout, the blur scrim, the game container and the loading view. It keeps an
 * EnterGameViewModel with the same dirty bits as the other bindings, 0x1 for a new view model and
 * 0x2 for a full invalidate. executeBindings takes and clears those bits and reads the view model,
 * but changes no view.
 */
package com.quadavio.cloud.home.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.quadavio.cloud.home.BR;
import com.quadavio.cloud.home.R;

public class HomeFragmentEnterGameBindingImpl extends HomeFragmentEnterGameBinding {
  @Nullable
  private static final IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Has no included layouts, so mapBindings receives null for them.
    sIncludes = null;
    // The blur scrim, game container and loading view take slots 1 to 3 in the order the super
    // constructor expects.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.blur_enter_game_scrim, 1);
    sViewsWithIds.put(R.id.enter_game_container, 2);
    sViewsWithIds.put(R.id.loading_container, 3);
  }

  @NonNull
  private final android.widget.FrameLayout mboundView0;

  /**
   * All bits are set until the constructor's invalidateAll() replaces them with 0x2.
   */
  private long mDirtyFlags = -1L;

  public HomeFragmentEnterGameBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 4 covers the root in slot 0 plus the three id views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private HomeFragmentEnterGameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 0 matches onFieldChange, which tracks nothing.
    super(bindingComponent, root, 0,
          (com.quadavio.cloud.coreui.widget.blur.RealtimeBlurView) bindings[1],
          (android.widget.FrameLayout) bindings[2],
          (android.view.View) bindings[3]
          );
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding pending, so hasPendingBindings is true until the first executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces any earlier bits with the invalidate bit alone.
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
    boolean variableSet = true;
    // The variable id here is BR.viewmodel, in lowercase, unlike the queue bindings' BR.viewModel.
    // Any other id returns false.
    if (BR.viewmodel == variableId) {
      setViewmodel((com.quadavio.cloud.home.enter.EnterGameViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewmodel(@Nullable com.quadavio.cloud.home.enter.EnterGameViewModel Viewmodel) {
    this.mViewmodel = Viewmodel;
    synchronized(this) {
      // Sets the view-model bit, and requestRebind schedules the pass that clears it.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewmodel);
    super.requestRebind();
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
      // After this reset, hasPendingBindings returns false until the next set or invalidate.
      mDirtyFlags = 0;
    }
    com.quadavio.cloud.home.enter.EnterGameViewModel viewmodel = mViewmodel;
  }
  /* flag mapping
      flag 0 (0x1L): viewmodel
      flag 1 (0x2L): null
    flag mapping end*/
}
