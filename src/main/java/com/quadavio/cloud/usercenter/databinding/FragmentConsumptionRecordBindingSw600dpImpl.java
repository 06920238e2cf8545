package com.quadavio.cloud.usercenter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.quadavio.cloud.usercenter.BR;
import com.quadavio.cloud.usercenter.R;

public class FragmentConsumptionRecordBindingSw600dpImpl extends FragmentConsumptionRecordBinding {
  @Nullable
  private static final IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_back, 5);
    sViewsWithIds.put(R.id.tv_tab_free, 6);
    sViewsWithIds.put(R.id.tv_tab_paid, 7);
    sViewsWithIds.put(R.id.tv_tab_play_card, 8);
    sViewsWithIds.put(R.id.rv_consumption_records, 9);
  }

  @NonNull
  private final android.widget.FrameLayout mboundView0;

  private long mDirtyFlags = -1L;

  public FragmentConsumptionRecordBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private FragmentConsumptionRecordBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
          (android.widget.LinearLayout) bindings[2],
          (android.widget.LinearLayout) bindings[3],
          (android.widget.LinearLayout) bindings[4],
          (android.widget.ImageView) bindings[5],
          (androidx.recyclerview.widget.RecyclerView) bindings[9],
          (android.widget.TextView) bindings[6],
          (android.widget.TextView) bindings[7],
          (android.widget.TextView) bindings[8],
          (android.widget.TextView) bindings[1]
          );
    this.containerTabFree.setTag(null);
    this.containerTabPaid.setTag(null);
    this.containerTabPlayCard.setTag(null);
    this.tvTitle.setTag(null);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    if (BR.titleText == variableId) {
      setTitleText((java.lang.String) variable);
    }
    else if (BR.viewModel == variableId) {
      setViewModel((com.quadavio.cloud.usercenter.consume.ConsumeHistoryViewModel) variable);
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
  public void setViewModel(@Nullable com.quadavio.cloud.usercenter.consume.ConsumeHistoryViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.viewModel);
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
      mDirtyFlags = 0;
    }
    java.lang.String titleText = mTitleText;
    com.quadavio.cloud.usercenter.consume.ConsumeHistoryViewModel viewModel = mViewModel;
    if ((dirtyFlags & 0x5L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, titleText);
    }
    if ((dirtyFlags & 0x6L) != 0) {
        if (viewModel != null) {
            final com.quadavio.cloud.usercenter.consume.ConsumeHistoryViewModel vm = viewModel;
            this.containerTabFree.setOnClickListener(v -> vm.onTabSelected(0));
            this.containerTabPaid.setOnClickListener(v -> vm.onTabSelected(1));
            this.containerTabPlayCard.setOnClickListener(v -> vm.onTabSelected(2));
        }
    }
  }
  /* flag mapping
      flag 0 (0x1L): titleText
      flag 1 (0x2L): viewModel
      flag 2 (0x4L): null
    flag mapping end*/
}
