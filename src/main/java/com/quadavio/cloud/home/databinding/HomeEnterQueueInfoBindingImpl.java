/*
 * Pushes four LiveData texts of a CloudQueueViewModel into four TextViews of the queue-info
 * layout, using a bit mask of pending changes. setViewModel sets bit 0x10, invalidateAll sets
 * 0x20, and onFieldChange sets bits 0x1 to 0x8 when an observed LiveData reports a change.
 * executeBindings takes and clears the mask under the instance lock, then re-reads only the
 * LiveData whose mask overlaps, re-registers their observers and writes the matching TextViews.
 * The constructor ends with invalidateAll, so the first pass fills all four texts.
 */
package com.quadavio.cloud.home.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quadavio.cloud.home.BR;
import com.quadavio.cloud.home.R;

public class HomeEnterQueueInfoBindingImpl extends HomeEnterQueueInfoBinding {

  /**
   * Null means the layout has no include sub-bindings for mapBindings to resolve.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view ids to slots 5 to 11 of the bindings array. Slots 0 to 4 are absent; those are the
   * five views whose tags the constructor clears.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.layout_queue_info, 5);
    sViewsWithIds.put(R.id.iv_wait_time_clock, 6);
    sViewsWithIds.put(R.id.tv_wait_time_label, 7);
    sViewsWithIds.put(R.id.iv_info_wait_time, 8);
    sViewsWithIds.put(R.id.layout_charge_area, 9);
    sViewsWithIds.put(R.id.iv_info_fast_queue, 10);
    sViewsWithIds.put(R.id.btn_change_queue, 11);
  }

  public HomeEnterQueueInfoBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 12 is the array size, which covers slots 0 to 11 in both this table and the constructor
    // casts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  private HomeEnterQueueInfoBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // 4 matches the four LiveData slots handled in onFieldChange. Slot 0 is the root,
    // containerQueueBlock, and each cast's position must line up with the parent constructor's
    // parameters.
    super(bindingComponent, root, 4
        , (com.quadavio.cloud.coreui.widget.HGCloudButton) bindings[11]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ImageView) bindings[10]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.ImageView) bindings[6]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    // Clears the tags on the five views that mapBindings found by tag; these include the four text
    // targets.
    this.containerQueueBlock.setTag(null);
    this.tvFastQueueSubtitle.setTag(null);
    this.tvFastQueueTitle.setTag(null);
    this.tvWaitTimeUnit.setTag(null);
    this.tvWaitTimeValue.setTag(null);
    // Links this binding to its root view, so it can later be looked up from that view.
    setRootTag(root);
    // Makes the first executeBindings write every text; without it, the views would show no model
    // data until some change arrived.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs. 0x20 overlaps every mask in executeBindings (0x31, 0x32, 0x34,
        // 0x38), so all four slots are re-read.
        mDirtyFlags = 0x20L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit counts, including the all-ones starting value of the field.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only BR.viewModel is accepted; any other id returns false and changes nothing. A value that
    // is not a CloudQueueViewModel throws ClassCastException in the cast.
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
    // Bit 0x10 is part of all four masks, so a new model, or null, re-reads every LiveData and
    // replaces every observer.
    this.mViewModel = ViewModel;
    synchronized(this) {
        mDirtyFlags |= 0x10L;
    }
    // Tells listeners on this binding that its viewModel property changed, before the rebind is
    // scheduled.
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateLiveDataRegistration: 0 waitTimeUnit, 1
    // fastQueueSubTitle, 2 waitTimeValue, 3 fastQueueTitle. Unknown slots return false.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelWaitTimeUnit((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String>) object, fieldId);
      case 1 :
        return onChangeViewModelFastQueueSubTitle((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String>) object, fieldId);
      case 2 :
        return onChangeViewModelWaitTimeValue((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String>) object, fieldId);
      case 3 :
        return onChangeViewModelFastQueueTitle((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.CharSequence>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelWaitTimeUnit(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> ViewModelWaitTimeUnit, int fieldId) {
    // Only BR._all marks the slot dirty and returns true, which lets a rebind be requested. Any
    // other fieldId is ignored.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelFastQueueSubTitle(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> ViewModelFastQueueSubTitle, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  /**
   * Sets bit 0x4, which only the 0x34 mask contains, so only tvWaitTimeValue is rewritten.
   */
  private boolean onChangeViewModelWaitTimeValue(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> ViewModelWaitTimeValue, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  /**
   * Sets bit 0x8, which only the 0x38 mask contains, so only tvFastQueueTitle is rewritten.
   */
  private boolean onChangeViewModelFastQueueTitle(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.CharSequence> ViewModelFastQueueTitle, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Snapshots and zeroes the mask inside the lock. A change that arrives during this pass sets a
    // new bit for a later pass instead of being wiped out.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.CharSequence viewModelFastQueueTitleGetValue = null;
    com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.CharSequence> viewModelFastQueueTitle = null;
    com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewModelWaitTimeUnit = null;
    // Reads the model field once, so every slot in this pass comes from the same model even if
    // setViewModel runs meanwhile.
    com.quadavio.cloud.home.enter.queue.CloudQueueViewModel viewModel = mViewModel;
    com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewModelFastQueueSubTitle = null;
    java.lang.String viewModelWaitTimeUnitGetValue = null;
    java.lang.String viewModelWaitTimeValueGetValue = null;
    com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewModelWaitTimeValue = null;
    java.lang.String viewModelFastQueueSubTitleGetValue = null;

    // 0x3f covers all six bits; with an empty mask, nothing is read or written.
    if ((dirtyFlags & 0x3fL) != 0) {



        // Example: if only waitTimeUnit changed, dirty is 0x1. 0x1 & 0x31 is non-zero, while 0x32,
        // 0x34 and 0x38 give zero, so only waitTimeUnit is read and only tvWaitTimeUnit is set.
        if ((dirtyFlags & 0x31L) != 0) {

                if (viewModel != null) {
                    // read viewModel.waitTimeUnit
                    viewModelWaitTimeUnit = viewModel.getWaitTimeUnit();
                }
                // Runs even when the LiveData is null; with null, the observer on the previous
                // LiveData in slot 0 is dropped.
                updateLiveDataRegistration(0, viewModelWaitTimeUnit);


                // If the model or its LiveData is null, the value stays null and the TextView is
                // cleared.
                if (viewModelWaitTimeUnit != null) {
                    // read viewModel.waitTimeUnit.getValue()
                    viewModelWaitTimeUnitGetValue = viewModelWaitTimeUnit.getValue();
                }
        }
        if ((dirtyFlags & 0x32L) != 0) {

                if (viewModel != null) {
                    // read viewModel.fastQueueSubTitle
                    viewModelFastQueueSubTitle = viewModel.getFastQueueSubTitle();
                }
                updateLiveDataRegistration(1, viewModelFastQueueSubTitle);


                if (viewModelFastQueueSubTitle != null) {
                    // read viewModel.fastQueueSubTitle.getValue()
                    viewModelFastQueueSubTitleGetValue = viewModelFastQueueSubTitle.getValue();
                }
        }
        if ((dirtyFlags & 0x34L) != 0) {

                if (viewModel != null) {
                    // read viewModel.waitTimeValue
                    viewModelWaitTimeValue = viewModel.getWaitTimeValue();
                }
                updateLiveDataRegistration(2, viewModelWaitTimeValue);


                if (viewModelWaitTimeValue != null) {
                    // read viewModel.waitTimeValue.getValue()
                    viewModelWaitTimeValueGetValue = viewModelWaitTimeValue.getValue();
                }
        }
        if ((dirtyFlags & 0x38L) != 0) {

                if (viewModel != null) {
                    // read viewModel.fastQueueTitle
                    viewModelFastQueueTitle = viewModel.getFastQueueTitle();
                }
                updateLiveDataRegistration(3, viewModelFastQueueTitle);


                if (viewModelFastQueueTitle != null) {
                    // read viewModel.fastQueueTitle.getValue()
                    viewModelFastQueueTitleGetValue = viewModelFastQueueTitle.getValue();
                }
        }
    }
    // Writes happen after all reads and use the same masks as the reads. A TextView whose slot was
    // not re-read is left alone instead of being set to the null local.
    if ((dirtyFlags & 0x32L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFastQueueSubtitle, viewModelFastQueueSubTitleGetValue);
    }
    if ((dirtyFlags & 0x38L) != 0) {

        // This slot carries a CharSequence rather than a String, and the value is passed through
        // unchanged.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFastQueueTitle, viewModelFastQueueTitleGetValue);
    }
    if ((dirtyFlags & 0x31L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWaitTimeUnit, viewModelWaitTimeUnitGetValue);
    }
    if ((dirtyFlags & 0x34L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvWaitTimeValue, viewModelWaitTimeValueGetValue);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.waitTimeUnit
      flag 1 (0x2L): viewModel.fastQueueSubTitle
      flag 2 (0x4L): viewModel.waitTimeValue
      flag 3 (0x8L): viewModel.fastQueueTitle
      flag 4 (0x10L): viewModel
      flag 5 (0x20L): null
    flag mapping end*/
}
