package com.quadavio.cloud.usercenter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.quadavio.cloud.usercenter.BR;
import com.quadavio.cloud.usercenter.R;

public class ItemConsumptionRecordBindingImpl extends ItemConsumptionRecordBinding {
  @Nullable
  private static final IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tv_time_value, 6);
  }

  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  private long mDirtyFlags = -1L;

  public ItemConsumptionRecordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ItemConsumptionRecordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
          (android.widget.ImageView) bindings[1],
          (android.widget.ImageView) bindings[2],
          (android.widget.TextView) bindings[4],
          (android.widget.TextView) bindings[5],
          (android.widget.TextView) bindings[6],
          (android.widget.TextView) bindings[3]
          );
    this.ivTypeBackground.setTag(null);
    this.ivTypeIcon.setTag(null);
    this.tvRecordTitle.setTag(null);
    this.tvTimeLabel.setTag(null);
    this.tvTypeLabel.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    if (BR.item == variableId) {
      setItem((com.quadavio.cloud.usercenter.consume.ConsumeHistoryItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable com.quadavio.cloud.usercenter.consume.ConsumeHistoryItem Item) {
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.item);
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
    com.quadavio.cloud.usercenter.consume.ConsumeHistoryItem item = mItem;
    if ((dirtyFlags & 0x3L) != 0) {
        if (item != null) {
            this.ivTypeBackground.setImageResource(item.getTypeBgRes());
            this.ivTypeIcon.setImageResource(item.getTypeIconRes());
        }
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTypeLabel, item == null ? null : item.getTypeLabel());
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvRecordTitle, item == null ? null : item.getTitle());
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTimeLabel, item == null ? null : item.getTimeLabel());
    }
  }
  /* flag mapping
      flag 0 (0x1L): item
      flag 1 (0x2L): null
    flag mapping end*/
}
