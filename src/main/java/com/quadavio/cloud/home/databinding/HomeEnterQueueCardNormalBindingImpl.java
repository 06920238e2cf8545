/*
 * Binds the normal queue card. It maps five view slots, including the included info and title
 * layouts inside containerDialog, and passes its CloudQueueViewModel to both includes. Bit 0x1 of
 * mDirtyFlags marks a new view model and bit 0x2 marks a full invalidate. executeBindings takes
 * and clears the bits under the lock, forwards the view model when either bit is set, then runs
 * the includes' pending bindings. invalidateAll, hasPendingBindings and setLifecycleOwner recurse
 * into both includes.
 */
package com.quadavio.cloud.home.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import com.quadavio.cloud.home.BR;
import com.quadavio.cloud.home.R;

public class HomeEnterQueueCardNormalBindingImpl extends HomeEnterQueueCardNormalBinding {
  @Nullable
  private static final IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Five slots. Slot 1, the containerDialog ConstraintLayout, hosts the includes: the info
    // layout fills slot 3 and the title layout fills slot 2.
    sIncludes = new IncludedLayouts(5);
    sIncludes.setIncludes(1,
            new String[] {"home_enter_queue_info", "home_enter_queue_title"},
            new int[] {3, 2},
            new int[] {R.layout.home_enter_queue_info, R.layout.home_enter_queue_title});
    // Only the exit button has an id without an expression, so it takes slot 4.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_exit_queue, 4);
  }

  @NonNull
  private final android.widget.FrameLayout mboundView0;

  /**
   * Starts with all bits set, counting as pending until the constructor replaces the flags with
   * 0x2.
   */
  private long mDirtyFlags = -1L;

  public HomeEnterQueueCardNormalBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private HomeEnterQueueCardNormalBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 2,
          (android.widget.TextView) bindings[4],
          (androidx.constraintlayout.widget.ConstraintLayout) bindings[1],
          (com.quadavio.cloud.home.databinding.HomeEnterQueueInfoBinding) bindings[3],
          (com.quadavio.cloud.home.databinding.HomeEnterQueueTitleBinding) bindings[2]
          );
    // Clears the lookup tag that mapBindings relied on.
    this.containerDialog.setTag(null);
    // Registers the includes as child bindings driven from this card.
    setContainedBinding(this.layoutQueueBlock);
    setContainedBinding(this.layoutTitle);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Leaves flag 0x2 set, so the first pass pushes the view model into both includes even if it
    // is null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces any pending bits with the invalidate bit alone.
        mDirtyFlags = 0x2L;
    }
    layoutQueueBlock.invalidateAll();
    layoutTitle.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work inside either include counts as pending for this card.
    if (layoutQueueBlock.hasPendingBindings()) {
        return true;
    }
    if (layoutTitle.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Returns false for any id other than BR.viewModel.
    if (BR.viewModel == variableId) {
      setViewModel((com.quadavio.cloud.home.enter.queue.CloudQueueViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.quadavio.cloud.home.enter.queue.CloudQueueViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Adds the view-model bit and keeps any pending invalidate bit.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    layoutQueueBlock.setLifecycleOwner(lifecycleOwner);
    layoutTitle.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object_, int fieldId) {
    // No observable fields are tracked, so a field change never leads to a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Cleared under the lock, so a setter that races this pass sets its bit again.
      mDirtyFlags = 0;
    }
    com.quadavio.cloud.home.enter.queue.CloudQueueViewModel viewModel = mViewModel;
    // Example: 0x1 from setViewModel or 0x2 from invalidateAll, masked with 0x3, gives a nonzero
    // result, so both includes receive the view model.
    if ((dirtyFlags & 0x3L) != 0) {
        this.layoutTitle.setViewModel(viewModel);
        this.layoutQueueBlock.setViewModel(viewModel);
    }
    // Executes the includes in this same pass instead of waiting for their own scheduled rebind.
    executeBindingsOn(layoutQueueBlock);
    executeBindingsOn(layoutTitle);
  }
  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): null
    flag mapping end*/
}
