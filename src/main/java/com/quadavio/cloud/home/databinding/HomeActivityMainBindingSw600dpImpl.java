/*
 * Binds a layout's views to a HomeViewModel. Ten LiveData values from the view model drive these
 * views: the play-card icon, the paid and free time texts, the play-card status text, the renew
 * button text, the user id text, the using-play-card row's text and visibility, and two red-dot
 * visibilities. Each observed LiveData and the view model variable own one bit in mDirtyFlags.
 * Change callbacks and setViewmodel set bits and request a rebind; executeBindings then takes and
 * clears the bits, rereads only the affected values and pushes them into the matching views. The
 * constructor ends with invalidateAll so the first pass fills every bound view.
 */
package com.quadavio.cloud.home.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quadavio.cloud.core.tools.HGBindingAdapter;
import com.quadavio.cloud.home.BR;
import com.quadavio.cloud.home.HomeViewModel;
import com.quadavio.cloud.home.R;

/**
 * Concrete binding whose view fields are declared by HomeActivityMainBinding and filled by the
 * private constructor from the slot array built by mapBindings.
 */
public class HomeActivityMainBindingSw600dpImpl extends HomeActivityMainBinding {

    /**
     * Null because this layout maps no included layouts, so mapBindings builds no nested bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the resource id of each view that has an id but no expression to its slot in the
     * bindings array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 10 through 38 are assigned here; slots 0 through 9 hold the root and the nine
        // views with expressions, which mapBindings finds by their binding tags.
        sViewsWithIds = new SparseIntArray();
        // Each slot number must match the index the private constructor casts; moving an id to
        // another slot would hand the wrong view to a field or fail the cast.
        sViewsWithIds.put(R.id.iv_bg_main, 10);
        sViewsWithIds.put(R.id.iv_bg_top_slash, 11);
        sViewsWithIds.put(R.id.logo, 12);
        sViewsWithIds.put(R.id.ll_top_buttons, 13);
        sViewsWithIds.put(R.id.iv_notice, 14);
        sViewsWithIds.put(R.id.iv_user, 15);
        sViewsWithIds.put(R.id.iv_setting, 16);
        sViewsWithIds.put(R.id.iv_download, 17);
        sViewsWithIds.put(R.id.iv_customer_service, 18);
        sViewsWithIds.put(R.id.iv_exit, 19);
        sViewsWithIds.put(R.id.v_banner, 20);
        sViewsWithIds.put(R.id.home_asset_card, 21);
        sViewsWithIds.put(R.id.cl_user_info, 22);
        sViewsWithIds.put(R.id.iv_card_header_logo, 23);
        sViewsWithIds.put(R.id.iv_user_avatar, 24);
        sViewsWithIds.put(R.id.tv_uid, 25);
        sViewsWithIds.put(R.id.iv_qr_code, 26);
        sViewsWithIds.put(R.id.v_divider, 27);
        sViewsWithIds.put(R.id.blur_play_card, 28);
        sViewsWithIds.put(R.id.cl_play_card_info, 29);
        sViewsWithIds.put(R.id.blur_time_card, 30);
        sViewsWithIds.put(R.id.cl_time_card, 31);
        sViewsWithIds.put(R.id.tv_paid_label, 32);
        sViewsWithIds.put(R.id.iv_paid_info, 33);
        sViewsWithIds.put(R.id.tv_free_label, 34);
        sViewsWithIds.put(R.id.iv_free_info, 35);
        sViewsWithIds.put(R.id.tv_recharge_btn, 36);
        sViewsWithIds.put(R.id.start_game, 37);
        sViewsWithIds.put(R.id.fragment_container, 38);
    }

    /**
     * Bits 0x1 through 0x200 mark the ten LiveData fields in onFieldChange's local id order (id n
     * is bit 1 << n), 0x400 marks a new view model and 0x800 marks invalidate-all. Higher bits are
     * only set on executeBindings' local copy. The field starts as all ones, and the constructor's
     * invalidateAll then replaces that with 0x800.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks the root view and fills a 39-slot array (indexes 0 to 38), which the
     * private constructor unpacks into typed fields.
     */
    public HomeActivityMainBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    private HomeActivityMainBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 10 reserves one observer slot for each LiveData id from 0 to 9 used by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 10
            , null
            , (com.quadavio.cloud.coreui.widget.blur.RealtimeBlurView) bindings[28]
            , (com.quadavio.cloud.coreui.widget.blur.RealtimeBlurView) bindings[30]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[29]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[31]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22]
            , (androidx.fragment.app.FragmentContainerView) bindings[38]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[21]
            , (com.quadavio.cloud.coreui.widget.FocusCropImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.ImageView) bindings[12]
            , (com.quadavio.cloud.coreui.widget.HGCloudButton) bindings[37]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (com.quadavio.cloud.coreui.widget.HGCloudButton) bindings[36]
            , (com.quadavio.cloud.coreui.widget.HGCloudButton) bindings[7]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (com.quadavio.cloud.home.banner.HomeBannerView) bindings[20]
            , (android.view.View) bindings[27]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        // The root and the nine bound views carried binding tags only so mapBindings could locate
        // them; now that they are held in fields the tags are cleared.
        this.homeActivityRoot.setTag(null);
        this.ivPlayCardIcon.setTag(null);
        this.tvFreeTime.setTag(null);
        this.tvPaidTime.setTag(null);
        this.tvPlayCardStatus.setTag(null);
        this.tvRenewBtn.setTag(null);
        this.tvUidValue.setTag(null);
        this.tvUsingPlayCard.setTag(null);
        this.vRedDotNotice.setTag(null);
        this.vRedDotService.setTag(null);
        // Stores this binding on the root view so a later lookup of the binding from the root
        // returns this instance.
        setRootTag(root);
        // Schedules the first full pass; without it the views would keep their layout defaults
        // until some value changed.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR is enough: 0x800 is part of every mask
                // executeBindings tests, so any bits already pending are covered by it.
                mDirtyFlags = 0x800L;
        }
        // Called outside the lock so that scheduling never runs while this binding's monitor is
        // held.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including the 0x800 left by the constructor before the
            // first executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic setter used when the variable id is known only at runtime.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewmodel variable is recognised; a non-null object that is not a HomeViewModel
        // fails the cast with a ClassCastException.
        if (BR.viewmodel == variableId) {
            setViewmodel((HomeViewModel) variable);
        }
        else {
            // False tells the caller that this layout has no variable with that id.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x400 appears in every read mask, so the next pass rereads all ten LiveData from the new
     * instance and moves each observer registration to it. Null is accepted: every LiveData then
     * reads as null, the texts and icon receive null, and all three visibilities become GONE.
     */
    public void setViewmodel(@Nullable HomeViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        // Notifies listeners of this binding's bindable viewmodel property before the rebind is
        // posted.
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    /**
     * The base class calls this when an observed LiveData changes; localFieldId is the id passed
     * to updateLiveDataRegistration, so each case number must match its registration in
     * executeBindings. A true result tells the base class that a rebind is needed; unknown ids
     * return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelShowRedDotBulletin((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewmodelPaidDurationDisplayText((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewmodelUsingPlayCardRowVisible((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewmodelPlayCardStatusText((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.CharSequence>) object, fieldId);
            case 4 :
                return onChangeViewmodelHgId((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewmodelPlayCardIconRes((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Integer>) object, fieldId);
            case 6 :
                return onChangeViewmodelShowRedDotService((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeViewmodelFreeDurationDisplayText((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeViewmodelUsingPlayCardText((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeViewmodelPlayCardRenewButtonText((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler sets only its own bit and only for BR._all, the id that LiveData changes
     * report; other field ids are ignored and return false. For example, a new bulletin value sets
     * 0x1, and the next pass then runs only the 0xc01 blocks and updates only vRedDotNotice.
     */
    private boolean onChangeViewmodelShowRedDotBulletin(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Boolean> ViewmodelShowRedDotBulletin, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 selects the 0xc02 blocks, which refresh tvPaidTime.
     */
    private boolean onChangeViewmodelPaidDurationDisplayText(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> ViewmodelPaidDurationDisplayText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 selects the 0xc04 blocks, which set tvUsingPlayCard's visibility.
     */
    private boolean onChangeViewmodelUsingPlayCardRowVisible(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Boolean> ViewmodelUsingPlayCardRowVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 selects the 0xc08 blocks, which refresh tvPlayCardStatus.
     */
    private boolean onChangeViewmodelPlayCardStatusText(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.CharSequence> ViewmodelPlayCardStatusText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 selects the 0xc10 blocks, which refresh tvUidValue.
     */
    private boolean onChangeViewmodelHgId(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> ViewmodelHgId, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 selects the 0xc20 blocks, which reset ivPlayCardIcon's image.
     */
    private boolean onChangeViewmodelPlayCardIconRes(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Integer> ViewmodelPlayCardIconRes, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 selects the 0xc40 blocks, which set vRedDotService's visibility.
     */
    private boolean onChangeViewmodelShowRedDotService(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Boolean> ViewmodelShowRedDotService, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 selects the 0xc80 blocks, which refresh tvFreeTime.
     */
    private boolean onChangeViewmodelFreeDurationDisplayText(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> ViewmodelFreeDurationDisplayText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100 selects the 0xd00 blocks, which refresh tvUsingPlayCard's text.
     */
    private boolean onChangeViewmodelUsingPlayCardText(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> ViewmodelUsingPlayCardText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x200 selects the 0xe00 blocks, which refresh tvRenewBtn.
     */
    private boolean onChangeViewmodelPlayCardRenewButtonText(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> ViewmodelPlayCardRenewButtonText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking the snapshot and clearing the field under the same lock means a change that
        // arrives while views are being updated sets a fresh bit and causes another pass instead
        // of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These locals keep their null, false or zero defaults when a block is skipped; each
        // value's read block and its apply step test the same mask, so a skipped read never
        // reaches a view.
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Boolean> viewmodelShowRedDotBulletin = null;
        java.lang.Boolean viewmodelShowRedDotBulletinGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewmodelShowRedDotBulletinGetValue = false;
        int viewmodelShowRedDotBulletinViewVISIBLEViewGONE = 0;
        // Read once, so the whole pass uses one view model even if setViewmodel runs meanwhile.
        com.quadavio.cloud.home.HomeViewModel viewmodel = mViewmodel;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewmodelPaidDurationDisplayText = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Boolean> viewmodelUsingPlayCardRowVisible = null;
        java.lang.String viewmodelPaidDurationDisplayTextGetValue = null;
        java.lang.String viewmodelHgIdGetValue = null;
        java.lang.Boolean viewmodelUsingPlayCardRowVisibleGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewmodelUsingPlayCardRowVisibleGetValue = false;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.CharSequence> viewmodelPlayCardStatusText = null;
        int viewmodelUsingPlayCardRowVisibleViewVISIBLEViewGONE = 0;
        java.lang.CharSequence viewmodelPlayCardStatusTextGetValue = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewmodelHgId = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Integer> viewmodelPlayCardIconRes = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Boolean> viewmodelShowRedDotService = null;
        java.lang.Boolean viewmodelShowRedDotServiceGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewmodelShowRedDotServiceGetValue = false;
        java.lang.String viewmodelFreeDurationDisplayTextGetValue = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewmodelFreeDurationDisplayText = null;
        int viewmodelShowRedDotServiceViewVISIBLEViewGONE = 0;
        java.lang.Integer viewmodelPlayCardIconResGetValue = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewmodelUsingPlayCardText = null;
        java.lang.String viewmodelUsingPlayCardTextGetValue = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewmodelPlayCardRenewButtonText = null;
        java.lang.String viewmodelPlayCardRenewButtonTextGetValue = null;

        // 0xfff covers all twelve bits that can be pending in mDirtyFlags; zero means there is
        // nothing to read.
        if ((dirtyFlags & 0xfffL) != 0) {


            // 0xc01 is invalidate-all 0x800 plus new view model 0x400 plus the bulletin bit 0x1;
            // each block below follows the same pattern with its own field bit.
            if ((dirtyFlags & 0xc01L) != 0) {

                    // With no view model the LiveData stays null, and the steps that follow handle
                    // that case.
                    if (viewmodel != null) {
                        // read viewmodel.showRedDotBulletin
                        viewmodelShowRedDotBulletin = viewmodel.getShowRedDotBulletin();
                    }
                    // Registering id 0 with the current LiveData replaces the observer on any
                    // earlier instance, and passing null removes it, so swapping view models
                    // leaves no stale observers.
                    updateLiveDataRegistration(0, viewmodelShowRedDotBulletin);


                    // A null LiveData leaves the value null.
                    if (viewmodelShowRedDotBulletin != null) {
                        // read viewmodel.showRedDotBulletin.getValue()
                        viewmodelShowRedDotBulletinGetValue = viewmodelShowRedDotBulletin.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(viewmodel.showRedDotBulletin.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewmodelShowRedDotBulletinGetValue = ViewDataBinding.safeUnbox(viewmodelShowRedDotBulletinGetValue);
                // Records which branch was taken (0x2000 for true, 0x1000 for false) in the local
                // copy only; mDirtyFlags is not touched.
                if ((dirtyFlags & 0xc01L) != 0) {
                    if (androidxDatabindingViewDataBindingSafeUnboxViewmodelShowRedDotBulletinGetValue) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read ViewModelShowRedDotBulletin.getValue() ? View.VISIBLE : View.GONE
                    viewmodelShowRedDotBulletinViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewmodelShowRedDotBulletinGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Paid duration text; a null LiveData or value leaves null, which is passed to
            // tvPaidTime as is.
            if ((dirtyFlags & 0xc02L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.paidDurationDisplayText
                        viewmodelPaidDurationDisplayText = viewmodel.getPaidDurationDisplayText();
                    }
                    updateLiveDataRegistration(1, viewmodelPaidDurationDisplayText);


                    if (viewmodelPaidDurationDisplayText != null) {
                        // read viewmodel.paidDurationDisplayText.getValue()
                        viewmodelPaidDurationDisplayTextGetValue = viewmodelPaidDurationDisplayText.getValue();
                    }
            }
            // safeUnbox turns a null value into false, so an unset row flag hides tvUsingPlayCard.
            if ((dirtyFlags & 0xc04L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.usingPlayCardRowVisible
                        viewmodelUsingPlayCardRowVisible = viewmodel.getUsingPlayCardRowVisible();
                    }
                    updateLiveDataRegistration(2, viewmodelUsingPlayCardRowVisible);


                    if (viewmodelUsingPlayCardRowVisible != null) {
                        // read viewmodel.usingPlayCardRowVisible.getValue()
                        viewmodelUsingPlayCardRowVisibleGetValue = viewmodelUsingPlayCardRowVisible.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(viewmodel.usingPlayCardRowVisible.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewmodelUsingPlayCardRowVisibleGetValue = ViewDataBinding.safeUnbox(viewmodelUsingPlayCardRowVisibleGetValue);
                // Records the outcome in the local copy only, with 0x20000 for true and 0x10000
                // for false.
                if ((dirtyFlags & 0xc04L) != 0) {
                    if (androidxDatabindingViewDataBindingSafeUnboxViewmodelUsingPlayCardRowVisibleGetValue) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }


                    // read ViewModelUsingPlayCardRowVisible.getValue() ? View.VISIBLE : View.GONE
                    viewmodelUsingPlayCardRowVisibleViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewmodelUsingPlayCardRowVisibleGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Read as a CharSequence, so styled text reaches tvPlayCardStatus without conversion
            // to String.
            if ((dirtyFlags & 0xc08L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.playCardStatusText
                        viewmodelPlayCardStatusText = viewmodel.getPlayCardStatusText();
                    }
                    updateLiveDataRegistration(3, viewmodelPlayCardStatusText);


                    if (viewmodelPlayCardStatusText != null) {
                        // read viewmodel.playCardStatusText.getValue()
                        viewmodelPlayCardStatusTextGetValue = viewmodelPlayCardStatusText.getValue();
                    }
            }
            // The hgId value feeds tvUidValue.
            if ((dirtyFlags & 0xc10L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.hgId
                        viewmodelHgId = viewmodel.getHgId();
                    }
                    updateLiveDataRegistration(4, viewmodelHgId);


                    if (viewmodelHgId != null) {
                        // read viewmodel.hgId.getValue()
                        viewmodelHgIdGetValue = viewmodelHgId.getValue();
                    }
            }
            // The resource id stays boxed; a null value is handed to HGBindingAdapter unchanged.
            if ((dirtyFlags & 0xc20L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.playCardIconRes
                        viewmodelPlayCardIconRes = viewmodel.getPlayCardIconRes();
                    }
                    updateLiveDataRegistration(5, viewmodelPlayCardIconRes);


                    if (viewmodelPlayCardIconRes != null) {
                        // read viewmodel.playCardIconRes.getValue()
                        viewmodelPlayCardIconResGetValue = viewmodelPlayCardIconRes.getValue();
                    }
            }
            // Service red dot: true gives VISIBLE; false or null gives GONE.
            if ((dirtyFlags & 0xc40L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.showRedDotService
                        viewmodelShowRedDotService = viewmodel.getShowRedDotService();
                    }
                    updateLiveDataRegistration(6, viewmodelShowRedDotService);


                    if (viewmodelShowRedDotService != null) {
                        // read viewmodel.showRedDotService.getValue()
                        viewmodelShowRedDotServiceGetValue = viewmodelShowRedDotService.getValue();
                    }


                    // read ViewDataBinding.safeUnbox(viewmodel.showRedDotService.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewmodelShowRedDotServiceGetValue = ViewDataBinding.safeUnbox(viewmodelShowRedDotServiceGetValue);
                // Records the outcome in the local copy only, with 0x8000 for true and 0x4000 for
                // false.
                if ((dirtyFlags & 0xc40L) != 0) {
                    if (androidxDatabindingViewDataBindingSafeUnboxViewmodelShowRedDotServiceGetValue) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }


                    // read ViewModelShowRedDotService.getValue() ? View.VISIBLE : View.GONE
                    viewmodelShowRedDotServiceViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewmodelShowRedDotServiceGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Free duration text for tvFreeTime.
            if ((dirtyFlags & 0xc80L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.freeDurationDisplayText
                        viewmodelFreeDurationDisplayText = viewmodel.getFreeDurationDisplayText();
                    }
                    updateLiveDataRegistration(7, viewmodelFreeDurationDisplayText);


                    if (viewmodelFreeDurationDisplayText != null) {
                        // read viewmodel.freeDurationDisplayText.getValue()
                        viewmodelFreeDurationDisplayTextGetValue = viewmodelFreeDurationDisplayText.getValue();
                    }
            }
            // 0xd00 is 0x800 plus 0x400 plus the using-play-card text bit 0x100.
            if ((dirtyFlags & 0xd00L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.usingPlayCardText
                        viewmodelUsingPlayCardText = viewmodel.getUsingPlayCardText();
                    }
                    updateLiveDataRegistration(8, viewmodelUsingPlayCardText);


                    if (viewmodelUsingPlayCardText != null) {
                        // read viewmodel.usingPlayCardText.getValue()
                        viewmodelUsingPlayCardTextGetValue = viewmodelUsingPlayCardText.getValue();
                    }
            }
            // 0xe00 is 0x800 plus 0x400 plus the renew text bit 0x200.
            if ((dirtyFlags & 0xe00L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.playCardRenewButtonText
                        viewmodelPlayCardRenewButtonText = viewmodel.getPlayCardRenewButtonText();
                    }
                    updateLiveDataRegistration(9, viewmodelPlayCardRenewButtonText);


                    if (viewmodelPlayCardRenewButtonText != null) {
                        // read viewmodel.playCardRenewButtonText.getValue()
                        viewmodelPlayCardRenewButtonTextGetValue = viewmodelPlayCardRenewButtonText.getValue();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xc20L) != 0) {

            // What a null resource id does here is decided by HGBindingAdapter.
            HGBindingAdapter.setImageViewResource(this.ivPlayCardIcon, viewmodelPlayCardIconResGetValue);
        }
        if ((dirtyFlags & 0xc80L) != 0) {

            // The library's TextViewBindingAdapter.setText skips the update when the new text
            // matches the current text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFreeTime, viewmodelFreeDurationDisplayTextGetValue);
        }
        if ((dirtyFlags & 0xc02L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPaidTime, viewmodelPaidDurationDisplayTextGetValue);
        }
        if ((dirtyFlags & 0xc08L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPlayCardStatus, viewmodelPlayCardStatusTextGetValue);
        }
        if ((dirtyFlags & 0xe00L) != 0) {

            // Set directly on the HGCloudButton instead of through the library's TextView adapter,
            // so the text is set on every pass whose mask matches.
            this.tvRenewBtn.setText(viewmodelPlayCardRenewButtonTextGetValue);
        }
        if ((dirtyFlags & 0xc10L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUidValue, viewmodelHgIdGetValue);
        }
        if ((dirtyFlags & 0xd00L) != 0) {

            // tvUsingPlayCard takes its text from the 0x100 field and its visibility from the 0x4
            // field, so the two update independently of each other.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUsingPlayCard, viewmodelUsingPlayCardTextGetValue);
        }
        if ((dirtyFlags & 0xc04L) != 0) {

            this.tvUsingPlayCard.setVisibility(viewmodelUsingPlayCardRowVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc01L) != 0) {

            // A true bulletin value shows vRedDotNotice; false or null hides it with GONE.
            this.vRedDotNotice.setVisibility(viewmodelShowRedDotBulletinViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc40L) != 0) {

            this.vRedDotService.setVisibility(viewmodelShowRedDotServiceViewVISIBLEViewGONE);
        }
    }
}
