/*
 * Binds the home screen layout to a HomeViewModel. The constructor resolves forty views from the
 * inflated root, and executeBindings copies ten of the view model's LiveData values into views as
 * text, an image resource or a visibility. Each change is first recorded as a bit in mDirtyFlags,
 * by setViewmodel, by invalidateAll, or by onFieldChange when an observed LiveData fires.
 * requestRebind later runs executeBindings, which takes the bits, clears them and refreshes only
 * the views whose bits were set; the flag mapping at the end names each bit. Until a view model is
 * set, the text views get null text and the two red dots and the using-play-card text are GONE.
 */
package com.quadavio.cloud.home.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.quadavio.cloud.home.BR;
import com.quadavio.cloud.home.R;

/**
 * The view fields named in the constructor (homeActivityRoot, ivPlayCardIcon and the rest) and
 * mViewmodel are inherited from HomeActivityMainBinding.
 */
public class HomeActivityMainBindingImpl extends HomeActivityMainBinding {

    /**
     * Null because the layout has no included layouts for mapBindings to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps layout ids to slots 10 to 39 of the bindings array, for views that are referenced but
     * carry no binding expression.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 to 9 are absent from this table, so mapBindings has to fill them from the views'
        // binding tags rather than from their ids.
        sViewsWithIds = new SparseIntArray();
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
        sViewsWithIds.put(R.id.blur_mask, 39);
    }

    /**
     * Pending-work bit set, read and written only under synchronized(this); -1 marks everything
     * dirty until the constructor's invalidateAll replaces it with 0x800.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the view tree under root and returns an array of 40 slots, tag-found views
     * at 0 to 9 and id-found views at 10 to 39, which the private constructor then casts into
     * typed fields.
     */
    public HomeActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 40, sIncludes, sViewsWithIds));
    }
    private HomeActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 10 is the number of LiveData observer slots, matching localFieldId 0 to 9 in
        // onFieldChange and the slot numbers passed to updateLiveDataRegistration; each cast below
        // throws ClassCastException if the layout puts a different view type at that slot.
        super(bindingComponent, root, 10
            , (com.quadavio.cloud.coreui.widget.blur.RealtimeBlurView) bindings[39]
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
        // Clears the tags that mapBindings used to find these ten views, so they no longer sit on
        // the views as tags.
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
        // Attaches this binding to the root view so the binding can later be looked up from the
        // view.
        setRootTag(root);
        // Marks every binding dirty so the first executeBindings pass fills all ten views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough, because every mask tested in
                // executeBindings includes 0x800, so all ten read blocks and all ten view updates
                // run regardless of which other bits were pending.
                mDirtyFlags = 0x800L;
        }
        // Schedules executeBindings instead of running it here, so several invalidations before
        // the next frame collapse into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit is pending; this binding has no child bindings whose state would also
        // need checking.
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
        if (BR.viewmodel == variableId) {
            setViewmodel((com.quadavio.cloud.home.HomeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.quadavio.cloud.home.HomeViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x400 is part of every mask in executeBindings, so a new view model makes all
            // ten LiveData be fetched again and moves every observer slot onto the new objects.
            mDirtyFlags |= 0x400L;
        }
        // Tells property listeners on this binding that the viewmodel variable changed, before the
        // rebind is scheduled.
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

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
     * LiveData changes arrive with fieldId BR._all; the handler sets bit 0x1, which refreshes only
     * vRedDotNotice's visibility, and returns true so a rebind follows, while any other fieldId is
     * ignored and returns false.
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
     * Bit 0x2 drives only tvPaidTime's text.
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
     * Bit 0x4 drives only tvUsingPlayCard's visibility, not its text.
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
     * Bit 0x8 drives tvPlayCardStatus; the value is a CharSequence, so styled text passes through
     * as is.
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
     * Bit 0x10 drives only tvUidValue's text.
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
     * Bit 0x20 drives only ivPlayCardIcon's image resource.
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
     * Bit 0x40 drives only vRedDotService's visibility.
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
     * Bit 0x80 drives only tvFreeTime's text.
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
     * Bit 0x100 drives tvUsingPlayCard's text, tested with mask 0xd00.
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
     * Bit 0x200 drives tvRenewBtn's text, tested with mask 0xe00.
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits under the lock means a change that arrives while the
            // views below are being updated sets fresh bits and triggers another pass instead of
            // being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults (null, false, 0) are what a view receives when the view model or its
        // LiveData is null; a block that does not run leaves its local unread, because its view
        // update below uses the same mask.
        Integer viewmodelPlayCardIconResGet = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Integer> viewmodelPlayCardIconRes = null;
        java.lang.CharSequence viewmodelPlayCardStatusTextGet = null;
        int viewmodelShowRedDotBulletinViewGONEViewVISIBLE = 0;
        java.lang.String viewmodelFreeDurationDisplayTextGet = null;
        boolean viewmodelShowRedDotBulletinGet = false;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Boolean> viewmodelUsingPlayCardRowVisible = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Boolean> viewmodelShowRedDotBulletin1 = null;
        int viewmodelUsingPlayCardRowVisibleViewGONEViewVISIBLE = 0;
        // Read once so every block in this pass works against the same view model even if
        // setViewmodel runs concurrently.
        com.quadavio.cloud.home.HomeViewModel viewmodel = mViewmodel;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.CharSequence> viewmodelPlayCardStatusText = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewmodelPaidDurationDisplayText1 = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewmodelHgId = null;
        java.lang.String viewmodelUsingPlayCardTextGet1 = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Boolean> viewmodelShowRedDotService = null;
        java.lang.String viewmodelHgIdGet = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewmodelFreeDurationDisplayText = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewmodelUsingPlayCardText = null;
        int viewmodelShowRedDotServiceViewGONEViewVISIBLE = 0;
        java.lang.String viewmodelPlayCardRenewButtonTextGet = null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.String> viewmodelPlayCardRenewButtonText = null;
        java.lang.String viewmodelPaidDurationDisplayTextGet = null;
        boolean viewmodelShowRedDotServiceGet1 = false;
        boolean viewmodelUsingPlayCardRowVisibleGet = false;

        // 0xfff covers bits 0 to 11, the only bits mDirtyFlags can hold; when none are set,
        // nothing is read or written.
        if ((dirtyFlags & 0xfffL) != 0) {


            // Each mask is 0x800 (invalidate all) | 0x400 (new view model) | the LiveData's own
            // bit; for example, if only showRedDotService fired, dirtyFlags is 0x40, 0x40 & 0xc01
            // is 0, and only the 0xc40 block and its view update run.
            if ((dirtyFlags & 0xc01L) != 0) {
                    // With no view model, the LiveData reference stays null.
                    if (viewmodel != null) {
                        // read viewmodel.showRedDotBulletin
                        viewmodelShowRedDotBulletin1 = viewmodel.getShowRedDotBulletin();
                    }
                    // Registers the LiveData in slot 0 before its value is read, so a later change
                    // reaches onFieldChange case 0; passing null drops whatever observer the slot
                    // held.
                    updateLiveDataRegistration(0, viewmodelShowRedDotBulletin1);


                    if (viewmodelShowRedDotBulletin1 != null) {
                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.showRedDotBulletin.getValue())
                        viewmodelShowRedDotBulletinGet = ViewDataBinding.safeUnbox(viewmodelShowRedDotBulletin1.getValue());
                    }
                // Records the branch taken as 0x2000 or 0x1000; both lie above 0xfff and outside
                // every mask tested below, so they cause no extra view updates.
                if((dirtyFlags & 0xc01L) != 0) {
                    if(viewmodelShowRedDotBulletinGet) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // Example: a value of TRUE gives VISIBLE; null or FALSE gives GONE.
                    viewmodelShowRedDotBulletinViewGONEViewVISIBLE = viewmodelShowRedDotBulletinGet ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0xc02L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.paidDurationDisplayText
                        viewmodelPaidDurationDisplayText1 = viewmodel.getPaidDurationDisplayText();
                    }
                    // Slot 1 must match case 1 in onFieldChange.
                    updateLiveDataRegistration(1, viewmodelPaidDurationDisplayText1);


                    if (viewmodelPaidDurationDisplayText1 != null) {
                        // read viewmodel.paidDurationDisplayText.getValue()
                        viewmodelPaidDurationDisplayTextGet = viewmodelPaidDurationDisplayText1.getValue();
                    }
            }
            if ((dirtyFlags & 0xc04L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.usingPlayCardRowVisible
                        viewmodelUsingPlayCardRowVisible = viewmodel.getUsingPlayCardRowVisible();
                    }
                    // Slot 2 must match case 2 in onFieldChange.
                    updateLiveDataRegistration(2, viewmodelUsingPlayCardRowVisible);


                    if (viewmodelUsingPlayCardRowVisible != null) {
                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.usingPlayCardRowVisible.getValue())
                        viewmodelUsingPlayCardRowVisibleGet = ViewDataBinding.safeUnbox(viewmodelUsingPlayCardRowVisible.getValue());
                    }
                // Records 0x20000 or 0x10000; these bits lie outside every mask tested below.
                if((dirtyFlags & 0xc04L) != 0) {
                    if(viewmodelUsingPlayCardRowVisibleGet) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }


                    viewmodelUsingPlayCardRowVisibleViewGONEViewVISIBLE = viewmodelUsingPlayCardRowVisibleGet ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0xc08L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.playCardStatusText
                        viewmodelPlayCardStatusText = viewmodel.getPlayCardStatusText();
                    }
                    // Slot 3 must match case 3 in onFieldChange.
                    updateLiveDataRegistration(3, viewmodelPlayCardStatusText);


                    if (viewmodelPlayCardStatusText != null) {
                        // read viewmodel.playCardStatusText.getValue()
                        viewmodelPlayCardStatusTextGet = viewmodelPlayCardStatusText.getValue();
                    }
            }
            if ((dirtyFlags & 0xc10L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.hgId
                        viewmodelHgId = viewmodel.getHgId();
                    }
                    // Slot 4 must match case 4 in onFieldChange.
                    updateLiveDataRegistration(4, viewmodelHgId);


                    if (viewmodelHgId != null) {
                        // read viewmodel.hgId.getValue()
                        viewmodelHgIdGet = viewmodelHgId.getValue();
                    }
            }
            if ((dirtyFlags & 0xc20L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.playCardIconRes
                        viewmodelPlayCardIconRes = viewmodel.getPlayCardIconRes();
                    }
                    // Slot 5 must match case 5 in onFieldChange.
                    updateLiveDataRegistration(5, viewmodelPlayCardIconRes);


                    // The Integer stays null when the view model, the LiveData or its value is
                    // null, and is handed on to the image adapter unchanged.
                    if (viewmodelPlayCardIconRes != null) {
                        // read viewmodel.playCardIconRes.getValue()
                        viewmodelPlayCardIconResGet = viewmodelPlayCardIconRes.getValue();
                    }
            }
            if ((dirtyFlags & 0xc40L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.showRedDotService
                        viewmodelShowRedDotService = viewmodel.getShowRedDotService();
                    }
                    // Slot 6 must match case 6 in onFieldChange.
                    updateLiveDataRegistration(6, viewmodelShowRedDotService);


                    if (viewmodelShowRedDotService != null) {
                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.showRedDotService.getValue())
                        viewmodelShowRedDotServiceGet1 = ViewDataBinding.safeUnbox(viewmodelShowRedDotService.getValue());
                    }
                // Records 0x8000 or 0x4000; these bits lie outside every mask tested below.
                if((dirtyFlags & 0xc40L) != 0) {
                    if(viewmodelShowRedDotServiceGet1) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }


                    viewmodelShowRedDotServiceViewGONEViewVISIBLE = viewmodelShowRedDotServiceGet1 ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0xc80L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.freeDurationDisplayText
                        viewmodelFreeDurationDisplayText = viewmodel.getFreeDurationDisplayText();
                    }
                    // Slot 7 must match case 7 in onFieldChange.
                    updateLiveDataRegistration(7, viewmodelFreeDurationDisplayText);


                    if (viewmodelFreeDurationDisplayText != null) {
                        // read viewmodel.freeDurationDisplayText.getValue()
                        viewmodelFreeDurationDisplayTextGet = viewmodelFreeDurationDisplayText.getValue();
                    }
            }
            // 0xd00 is 0x800 | 0x400 | 0x100, since bit 8 falls in the third hex digit.
            if ((dirtyFlags & 0xd00L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.usingPlayCardText
                        viewmodelUsingPlayCardText = viewmodel.getUsingPlayCardText();
                    }
                    // Slot 8 must match case 8 in onFieldChange.
                    updateLiveDataRegistration(8, viewmodelUsingPlayCardText);


                    if (viewmodelUsingPlayCardText != null) {
                        // read viewmodel.usingPlayCardText.getValue()
                        viewmodelUsingPlayCardTextGet1 = viewmodelUsingPlayCardText.getValue();
                    }
            }
            // 0xe00 is 0x800 | 0x400 | 0x200.
            if ((dirtyFlags & 0xe00L) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.playCardRenewButtonText
                        viewmodelPlayCardRenewButtonText = viewmodel.getPlayCardRenewButtonText();
                    }
                    // Slot 9 must match case 9 in onFieldChange.
                    updateLiveDataRegistration(9, viewmodelPlayCardRenewButtonText);


                    if (viewmodelPlayCardRenewButtonText != null) {
                        // read viewmodel.playCardRenewButtonText.getValue()
                        viewmodelPlayCardRenewButtonTextGet = viewmodelPlayCardRenewButtonText.getValue();
                    }
            }
        }
        // View writes come after all reads, each guarded by the same mask as its read block, so a
        // view is touched only when its value was read in this pass.
        if ((dirtyFlags & 0xc20L) != 0) {

            // The Integer may be null here; the image view is left to
            // HGBindingAdapter.setImageViewResource to handle.
            com.quadavio.cloud.core.tools.HGBindingAdapter.setImageViewResource(this.ivPlayCardIcon, viewmodelPlayCardIconResGet);
        }
        if ((dirtyFlags & 0xc80L) != 0) {

            // TextViewBindingAdapter.setText returns early when the new text equals the current
            // text, so an unchanged value causes no relayout.
            TextViewBindingAdapter.setText(this.tvFreeTime, viewmodelFreeDurationDisplayTextGet);
        }
        if ((dirtyFlags & 0xc02L) != 0) {

            TextViewBindingAdapter.setText(this.tvPaidTime, viewmodelPaidDurationDisplayTextGet);
        }
        if ((dirtyFlags & 0xc08L) != 0) {

            TextViewBindingAdapter.setText(this.tvPlayCardStatus, viewmodelPlayCardStatusTextGet);
        }
        if ((dirtyFlags & 0xe00L) != 0) {

            // Calls the button's own setText directly, so the adapter's unchanged-text check does
            // not apply to this view.
            this.tvRenewBtn.setText(viewmodelPlayCardRenewButtonTextGet);
        }
        if ((dirtyFlags & 0xc10L) != 0) {

            // Shows hgId as is; a null value shows no text.
            TextViewBindingAdapter.setText(this.tvUidValue, viewmodelHgIdGet);
        }
        if ((dirtyFlags & 0xd00L) != 0) {

            // tvUsingPlayCard's text and visibility are under separate bits, so a change to one
            // does not reassign the other.
            TextViewBindingAdapter.setText(this.tvUsingPlayCard, viewmodelUsingPlayCardTextGet1);
        }
        if ((dirtyFlags & 0xc04L) != 0) {

            // Applies the VISIBLE or GONE value computed from usingPlayCardRowVisible.
            this.tvUsingPlayCard.setVisibility(viewmodelUsingPlayCardRowVisibleViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xc01L) != 0) {

            // Shown only while showRedDotBulletin holds true.
            this.vRedDotNotice.setVisibility(viewmodelShowRedDotBulletinViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xc40L) != 0) {

            // Shown only while showRedDotService holds true.
            this.vRedDotService.setVisibility(viewmodelShowRedDotServiceViewGONEViewVISIBLE);
        }
    }
}
// flag mapping
//    flag 0 (0x1L): viewmodel.showRedDotBulletin
//    flag 1 (0x2L): viewmodel.paidDurationDisplayText
//    flag 2 (0x4L): viewmodel.usingPlayCardRowVisible
//    flag 3 (0x8L): viewmodel.playCardStatusText
//    flag 4 (0x10L): viewmodel.hgId
//    flag 5 (0x20L): viewmodel.playCardIconRes
//    flag 6 (0x40L): viewmodel.showRedDotService
//    flag 7 (0x80L): viewmodel.freeDurationDisplayText
//    flag 8 (0x100L): viewmodel.usingPlayCardText
//    flag 9 (0x200L): viewmodel.playCardRenewButtonText
//    flag 10 (0x400L): viewmodel
//    flag 11 (0x800L): invalidate all
//    flag 12 (0x1000L): !viewmodel.showRedDotBulletin
//    flag 13 (0x2000L): viewmodel.showRedDotBulletin
//    flag 14 (0x4000L): !viewmodel.showRedDotService
//    flag 15 (0x8000L): viewmodel.showRedDotService
//    flag 16 (0x10000L): !viewmodel.usingPlayCardRowVisible
//    flag 17 (0x20000L): viewmodel.usingPlayCardRowVisible
