/*
 * Concrete binding for the version update layout. mapBindings finds the progress bar and text view
 * by id in slots 1 and 2, and the root by its tag in slot 0. Nothing is observed or bound, so the
 * dirty bit set by invalidateAll is only cleared by executeBindings.
 */
package com.quadavio.cloud.endfield.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadavio.cloud.endfield.R;

/**
 * Binds the layout_version_update layout: its two views are only looked up by id, and there are
 * no expressions.
 */
public class LayoutVersionUpdateBindingImpl extends LayoutVersionUpdateBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.pb_update, 1);
        // These slot numbers match the indices the constructor casts: 1 to ProgressBar and 2 to
        // TextView.
        sViewsWithIds.put(R.id.tv_update_progress, 2);
    }

    public LayoutVersionUpdateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private LayoutVersionUpdateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        ((android.view.View) bindings[0]).setTag(null);
        setRootTag(root);
        // Sets one bit, so hasPendingBindings reports true until the first executeBindings clears
        // it.
        invalidateAll();
    }

    private long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        // The layout has no variables, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // This only clears the flags, because there is no expression to evaluate.
            mDirtyFlags = 0;
        }
    }
}
