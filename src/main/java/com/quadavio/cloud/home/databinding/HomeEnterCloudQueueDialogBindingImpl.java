/*
 * Binds the cloud queue dialog layout. It maps eight view slots, two of which are the included big
 * and normal queue cards, and forwards one CloudQueueViewModel to both cards. mDirtyFlags uses bit
 * 0x1 for a new view model and bit 0x2 for a full invalidate. executeBindings takes and clears the
 * flags under the lock, passes the view model to both cards when either bit is set, then runs the
 * cards' pending bindings. invalidateAll, hasPendingBindings and setLifecycleOwner also recurse
 * into both cards, so the dialog and its includes stay in step.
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

public class HomeEnterCloudQueueDialogBindingImpl extends HomeEnterCloudQueueDialogBinding {
  @Nullable
  private static final IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Sized for the eight binding slots. Slot 3, the containerQueueCard FrameLayout, hosts both
    // includes: card_big fills slot 2 and card_normal fills slot 1.
    sIncludes = new IncludedLayouts(8);
    sIncludes.setIncludes(3,
            new String[] {"home_enter_queue_card_big", "home_enter_queue_card_normal"},
            new int[] {2, 1},
            new int[] {R.layout.home_enter_queue_card_big, R.layout.home_enter_queue_card_normal});
    // Views with ids but no expressions get slots 4 to 7, in the order they are passed to the
    // super constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.container_queue_content, 4);
    sViewsWithIds.put(R.id.container_queue_mode_toggle, 5);
    sViewsWithIds.put(R.id.iv_queue_mode_toggle_arrow, 6);
    sViewsWithIds.put(R.id.tv_queue_mode_toggle, 7);
  }

  @NonNull
  private final android.widget.FrameLayout mboundView0;

  /**
   * Starts with every bit set, so the binding counts as pending until the constructor's
   * invalidateAll() replaces the flags.
   */
  private long mDirtyFlags = -1L;

  public HomeEnterCloudQueueDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 8 must match the highest slot index plus one, or mapBindings would fill an array
    // too short for the casts below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private HomeEnterCloudQueueDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 2,
          (com.quadavio.cloud.home.databinding.HomeEnterQueueCardBigBinding) bindings[2],
          (com.quadavio.cloud.home.databinding.HomeEnterQueueCardNormalBinding) bindings[1],
          (android.widget.FrameLayout) bindings[3],
          (androidx.constraintlayout.widget.ConstraintLayout) bindings[4],
          (android.widget.LinearLayout) bindings[5],
          (android.widget.ImageView) bindings[6],
          (android.widget.TextView) bindings[7]
          );
    // Registers each card as a child of this binding so its rebinds are driven through this one.
    setContainedBinding(this.cardBig);
    setContainedBinding(this.cardNormal);
    // Clears the tag that mapBindings used to find this view, so the tag is free for other use.
    this.containerQueueCard.setTag(null);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets flag 0x2, so the first executeBindings hands the cards the view model even while it is
    // still null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Plain assignment rather than OR, so any earlier bits are replaced by the full-invalidate
        // bit alone.
        mDirtyFlags = 0x2L;
    }
    cardBig.invalidateAll();
    cardNormal.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Checks this binding's own flags under the lock, then the included cards' flags.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (cardBig.hasPendingBindings()) {
        return true;
    }
    if (cardNormal.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Any other id returns false, which tells the caller this layout has no such variable.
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
      // Marks only the view-model bit. notifyPropertyChanged then alerts listeners, and
      // requestRebind schedules executeBindings.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    cardBig.setLifecycleOwner(lifecycleOwner);
    cardNormal.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object_, int fieldId) {
    // This binding tracks no observable fields, so a field change never causes a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Flags are cleared inside the lock. A setViewModel that arrives while bindings run sets its
      // bit again and gets its own pass.
      mDirtyFlags = 0;
    }
    com.quadavio.cloud.home.enter.queue.CloudQueueViewModel viewModel = mViewModel;
    // Example: after setViewModel the flags are 0x1, and 0x1 & 0x3 = 1, so both cards receive the
    // view model. After invalidateAll the flags are 0x2 and give the same result.
    if ((dirtyFlags & 0x3L) != 0) {
        this.cardNormal.setViewModel(viewModel);
        this.cardBig.setViewModel(viewModel);
    }
    // Runs the cards' pending bindings now, so they reflect the new view model in this same pass
    // instead of waiting for their own scheduled rebind.
    executeBindingsOn(cardBig);
    executeBindingsOn(cardNormal);
  }
  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): null
    flag mapping end*/
}
