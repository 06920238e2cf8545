package com.quadavio.cloud.home.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadavio.cloud.home.BR;
import com.quadavio.cloud.home.R;

/**
 * Binds the default variant of the shop layout; it maps the 13 view slots of the inflated root
 * onto the fields of ShopFragmentBinding.
 */
public class ShopFragmentBindingImpl extends ShopFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each value is the view's slot in the bindings array. Slot 0 is the root (clShopRoot), so
        // ids start at 1 and the count of 13 passed to mapBindings covers slots 0 to 12.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cl_shop_header, 1);
        sViewsWithIds.put(R.id.tv_shop_title, 2);
        sViewsWithIds.put(R.id.view_titlebar_asset, 3);
        sViewsWithIds.put(R.id.btn_shop_close, 4);
        sViewsWithIds.put(R.id.ll_shop_content, 5);
        sViewsWithIds.put(R.id.ll_shop_content_inner, 6);
        sViewsWithIds.put(R.id.view_sidebar, 7);
        sViewsWithIds.put(R.id.cl_main_content, 8);
        sViewsWithIds.put(R.id.view_banner, 9);
        sViewsWithIds.put(R.id.rv_products, 10);
        sViewsWithIds.put(R.id.view_shop_empty, 11);
        sViewsWithIds.put(R.id.iv_sidebar_selected_bar, 12);
    }

    /**
     * All bits start set, so the binding reports pending work until executeBindings first clears
     * it.
     */
    private long mDirtyFlags = -1L;
    public ShopFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ShopFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type in the layout, or construction throws
        // ClassCastException. Arguments follow the base constructor's order, not the slot order.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (com.quadavio.cloud.home.shop.components.ShopHorizontalClipRecyclerView) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (com.quadavio.cloud.home.shop.components.ShopBannerView) bindings[9]
            , (com.quadavio.cloud.home.shop.components.ShopEmptyView) bindings[11]
            , (com.quadavio.cloud.home.shop.components.ShopSidebarView) bindings[7]
            , (com.quadavio.cloud.home.shop.components.ShopTitlebarAssetView) bindings[3]
            );
        this.clShopRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2L is the only bit ever set here.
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
        // Only BR.viewmodel is accepted, and any other id returns false. A value of the wrong type
        // throws ClassCastException.
        if (BR.viewmodel == variableId) {
            setViewmodel((com.quadavio.cloud.home.shop.ShopViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.quadavio.cloud.home.shop.ShopViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never triggers a rebind from here.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
