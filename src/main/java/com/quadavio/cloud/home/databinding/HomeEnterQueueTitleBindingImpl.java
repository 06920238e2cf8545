/*
 * Keeps tvQueueSubTitle in step with the subTitle LiveData of a CloudQueueViewModel, tracked by a
 * three-bit dirty mask. setViewModel sets 0x2, a subTitle change reported through onFieldChange
 * sets 0x1, and invalidateAll sets 0x4. Any of these bits makes executeBindings re-read subTitle,
 * re-register its observer in slot 0 and write the text. The constructor calls invalidateAll, so
 * the subtitle is filled on the first pass.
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

public class HomeEnterQueueTitleBindingImpl extends HomeEnterQueueTitleBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Maps view ids to slots 2 to 8. Slot 0 (the root) and slot 1 (tvQueueSubTitle) are located by
    // tag and have their tags cleared in the constructor.
    sViewsWithIds.put(R.id.iv_title_deco_circle, 2);
    sViewsWithIds.put(R.id.iv_title_deco, 3);
    sViewsWithIds.put(R.id.iv_title_deco_union, 4);
    sViewsWithIds.put(R.id.v_title_divider, 5);
    sViewsWithIds.put(R.id.tv_title, 6);
    sViewsWithIds.put(R.id.container_queue_sub_title, 7);
    sViewsWithIds.put(R.id.btn_minimize_queue, 8);
  }

  public HomeEnterQueueTitleBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 9 is the bindings array size, covering slots 0 to 8.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private HomeEnterQueueTitleBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One observable slot, matching the single case in onFieldChange. bindings[0] is the root
    // containerQueueTitle.
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[8]
        , (android.widget.LinearLayout) bindings[7]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[6]
        , (android.view.View) bindings[5]
        );
    this.containerQueueTitle.setTag(null);
    this.tvQueueSubTitle.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 lies inside the 0x7 mask, so the first or forced pass re-reads subTitle.
        mDirtyFlags = 0x4L;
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
        // Bit 0x2 forces subTitle to be re-read from the new model. With a null model, the
        // observer is dropped and the text is cleared.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is subTitle; any other slot returns false.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelSubTitle((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelSubTitle(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> ViewModelSubTitle, int fieldId) {
    // Only BR._all marks the subtitle dirty and returns true; other field ids are ignored.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Swaps the mask to zero under the lock, so a change that arrives during this pass triggers
      // another one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewModelSubTitle = null;
    com.quadavio.cloud.home.enter.queue.CloudQueueViewModel viewModel = mViewModel;
    java.lang.String viewModelSubTitleGetValue = null;

    // 0x7 covers every bit, so a new model, a subTitle change or invalidateAll all lead to the
    // same read.
    if ((dirtyFlags & 0x7L) != 0) {



        if (viewModel != null) {
            // read viewModel.subTitle
            viewModelSubTitle = viewModel.getSubTitle();
        }
        // Registers even a null LiveData, which drops the observer on the previous one.
        updateLiveDataRegistration(0, viewModelSubTitle);


        if (viewModelSubTitle != null) {
            // read viewModel.subTitle.getValue()
            viewModelSubTitleGetValue = viewModelSubTitle.getValue();
        }
    }
    // Same mask as the read, so the text is only written when subTitle was just read. A null model
    // or value clears it.
    if ((dirtyFlags & 0x7L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQueueSubTitle, viewModelSubTitleGetValue);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.subTitle
      flag 1 (0x2L): viewModel
      flag 2 (0x4L): null
    flag mapping end*/
}
