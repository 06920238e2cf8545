/*
 * Keeps the play-game screen's network status views in step with a PlayGameViewModel by observing
 * two of its LiveData fields: a display object carrying fps, bandwidth, loss-rate and latency
 * values, and an integer network mode. Changes arrive through setViewmodel, invalidateAll or
 * onFieldChange. Each sets bits in mDirtyFlags under this object's lock and then either calls
 * requestRebind or returns true so the base class rebinds. executeBindings takes the bits, clears
 * them and reruns only the affected groups. Mask 0xd drives texts, colors and image levels, and
 * mask 0xe decides whether the simple or the detailed status view is visible.
 */
package com.quadavio.cloud.cloudgame.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadavio.cloud.cloudgame.BR;
import com.quadavio.cloud.cloudgame.R;

/**
 * The view fields and mViewmodel live in the PlayGameActivityBinding superclass. This subclass
 * supplies the dirty-bit bookkeeping and the code that pushes view-model values into those views.
 */
public class PlayGameActivityBindingImpl extends PlayGameActivityBinding  {

    /**
     * Null because the layout has no included layouts for mapBindings to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 10–27 of the bindings array. mapBindings finds these views by id
     * alone, and no expression is bound to them.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 10 holds the first view handed to the superclass constructor. Each slot number here
        // must match the bindings[...] index used for that view below.
        sViewsWithIds.put(R.id.containerView, 10);
        sViewsWithIds.put(R.id.network_detail_fps_container, 11);
        sViewsWithIds.put(R.id.network_detail_fps_icon, 12);
        sViewsWithIds.put(R.id.network_detail_bandwidth_container, 13);
        sViewsWithIds.put(R.id.network_detail_bandwidth_icon, 14);
        sViewsWithIds.put(R.id.network_detail_loss_rate_container, 15);
        sViewsWithIds.put(R.id.network_detail_loss_rate_icon, 16);
        sViewsWithIds.put(R.id.network_detail_latency_container, 17);
        sViewsWithIds.put(R.id.loading_group, 18);
        sViewsWithIds.put(R.id.loading_bg, 19);
        sViewsWithIds.put(R.id.loading_mask, 20);
        sViewsWithIds.put(R.id.loading_progress, 21);
        sViewsWithIds.put(R.id.loading_tv, 22);
        sViewsWithIds.put(R.id.reconnect_group, 23);
        sViewsWithIds.put(R.id.reconnect_bg, 24);
        sViewsWithIds.put(R.id.reconnect_mask, 25);
        sViewsWithIds.put(R.id.reconnect_progress, 26);
        sViewsWithIds.put(R.id.reconnect_tv, 27);
    }

    /**
     * Public entry point: builds the slot array from the inflated root, then hands it to the
     * private constructor.
     */
    public PlayGameActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 28 is the array length: slots 0–9 for the tagged views that carry bound expressions,
        // plus the 18 id-only slots 10–27 registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each slot to its view type and passes the views in the exact parameter order of
     * PlayGameActivityBinding's constructor. Reordering either side would assign views to the
     * wrong fields.
     */
    private PlayGameActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed fields. It matches registration ids 0 (network display) and
        // 1 (network mode) used by updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.FrameLayout) bindings[10]
            , (com.quadavio.cloud.coreui.widget.FocusCropImageView) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (android.view.View) bindings[20]
            , (com.quadavio.cloud.coreui.widget.LoadingView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.FrameLayout) bindings[0]
            , (com.quadavio.cloud.coreui.widget.FocusCropImageView) bindings[24]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[23]
            , (android.view.View) bindings[25]
            , (com.quadavio.cloud.coreui.widget.LoadingView) bindings[26]
            , (android.widget.TextView) bindings[27]
            );
        // Slots 0–9 were located by their layout tags. Once mapped, those tags are cleared so they
        // no longer serve as binding markers.
        this.networkDetailBandwidthValue.setTag(null);
        this.networkDetailFpsValue.setTag(null);
        this.networkDetailLatencyIcon.setTag(null);
        this.networkDetailLatencyValue.setTag(null);
        this.networkDetailLossRateValue.setTag(null);
        this.networkState.setTag(null);
        this.networkStateDelay.setTag(null);
        this.networkStateDetail.setTag(null);
        this.networkStateIcon.setTag(null);
        this.playGameLayout.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // Schedules the first full bind. Until it runs, the views show only their layout defaults.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because bit 0x8 lies inside both 0xd and 0xe and so
                // alone forces every group in executeBindings to run.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock the writers use, so a bit set on another thread is seen here.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles only BR.viewmodel and returns false for every other id, so callers can tell the
     * variable is unknown. A value of the wrong type fails at the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewmodel == variableId) {
            setViewmodel((com.quadavio.cloud.cloudgame.model.PlayGameViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * A null view model is allowed: executeBindings then unregisters both LiveData fields and
     * resets the views to null text and zero colors and levels.
     */
    public void setViewmodel(@Nullable com.quadavio.cloud.cloudgame.model.PlayGameViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x4 falls in both masks, so both groups rerun and re-register against the new
            // view model's LiveData.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The case numbers are the registration ids given to updateLiveDataRegistration. Returning
        // true makes the base class schedule a rebind, and false ignores the change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelMNetworkDisplay((com.quadavio.cloud.core.viewmodel.SafeLiveData<com.quadavio.cloud.cloudgame.utils.NetworkStateDisplay>) object, fieldId);
            case 1 :
                return onChangeViewmodelMNetworkMode((com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelMNetworkDisplay(com.quadavio.cloud.core.viewmodel.SafeLiveData<com.quadavio.cloud.cloudgame.utils.NetworkStateDisplay> ViewmodelMNetworkDisplay, int fieldId) {
        // A LiveData change is reported with fieldId BR._all, so any other id is ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x1 is inside 0xd but not 0xe. For example, flags 0x1 give 0x1 & 0xd =
                    // 0x1 and 0x1 & 0xe = 0, so only texts and colors are redone and visibilities
                    // stay as they are.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelMNetworkMode(com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Integer> ViewmodelMNetworkMode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x2 is inside 0xe but not 0xd, so a mode change only recomputes the two
                    // visibilities.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared inside the lock. A change that arrives while views are
        // being updated then sets fresh bits and triggers another pass instead of being wiped out.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each local starts at 0 or null. If the view model, the LiveData or its value is null,
        // the views receive null text and 0 for color and image level, and color 0 is fully
        // transparent.
        int androidxDatabindingViewDataBindingSafeUnboxViewmodelMNetworkModeValue = 0;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<com.quadavio.cloud.cloudgame.utils.NetworkStateDisplay> viewmodelMNetworkDisplay = null;
        java.lang.Integer viewmodelMNetworkModeGetValue = null;
        int androidxDatabindingViewDataBindingSafeUnboxNetworkModeSIMPLE = 0;
        java.lang.String viewmodelMNetworkDisplayLossRate = null;
        int viewmodelMNetworkDisplayLatencyColor = 0;
        int viewmodelMNetworkDisplayImageLevel = 0;
        java.lang.String viewmodelMNetworkDisplayLatencyText = null;
        int viewmodelMNetworkDisplayLossRateColor = 0;
        int androidxDatabindingViewDataBindingSafeUnboxNetworkModeDETAILInt0androidxDatabindingViewDataBindingSafeUnboxNetworkModeSIMPLEInt1 = 0;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Integer> viewmodelMNetworkMode = null;
        java.lang.String viewmodelMNetworkDisplayFps = null;
        java.lang.String viewmodelMNetworkDisplayBandWidth = null;
        int viewmodelMNetworkDisplayLossRateIntandroidxDatabindingViewDataBindingSafeUnboxViewmodelMNetworkModeValueViewINVISIBLEViewVISIBLE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxNetworkModeDETAIL = 0;
        com.quadavio.cloud.cloudgame.model.PlayGameViewModel viewmodel = mViewmodel;
        int viewmodelMNetworkDisplayLossRateInt = 0;

        // 0xf covers bits 0–3, so nothing is computed unless at least one input or a full
        // invalidation is pending.
        if ((dirtyFlags & 0xfL) != 0) {



                // Reached on a display change (0x1), a view-model swap (0x4) or a full
                // invalidation (0x8).
                if ((dirtyFlags & 0xdL) != 0) {

                        if (viewmodel != null) {
                            // read viewmodel.mNetworkDisplay
                            viewmodelMNetworkDisplay = viewmodel.getMNetworkDisplay();
                        }
                        // Runs even when the LiveData is null. That drops the old observation when
                        // the view model is removed or replaced, so id 0 always tracks the current
                        // view model's field.
                        updateLiveDataRegistration(0, viewmodelMNetworkDisplay);


                        if (viewmodelMNetworkDisplay != null) {
                            // read viewmodel.mNetworkDisplay.getValue()
                            com.quadavio.cloud.cloudgame.utils.NetworkStateDisplay viewmodelMNetworkDisplayGetValue = viewmodelMNetworkDisplay.getValue();


                            // Every getter is read from one snapshot of the value, so the texts
                            // and colors applied below come from the same display object.
                            if (viewmodelMNetworkDisplayGetValue != null) {
                                // read viewmodel.mNetworkDisplay.getValue().getLossRate()
                                viewmodelMNetworkDisplayLossRate = viewmodelMNetworkDisplayGetValue.getLossRate();
                                // read viewmodel.mNetworkDisplay.getValue().getFps()
                                viewmodelMNetworkDisplayFps = viewmodelMNetworkDisplayGetValue.getFps();
                                // read viewmodel.mNetworkDisplay.getValue().getLatencyText()
                                viewmodelMNetworkDisplayLatencyText = viewmodelMNetworkDisplayGetValue.getLatencyText();
                                // read viewmodel.mNetworkDisplay.getValue().getLossRateColor()
                                viewmodelMNetworkDisplayLossRateColor = viewmodelMNetworkDisplayGetValue.getLossRateColor();
                                // read viewmodel.mNetworkDisplay.getValue().getBandWidth()
                                viewmodelMNetworkDisplayBandWidth = viewmodelMNetworkDisplayGetValue.getBandWidth();
                                // read viewmodel.mNetworkDisplay.getValue().getLatencyColor()
                                viewmodelMNetworkDisplayLatencyColor = viewmodelMNetworkDisplayGetValue.getLatencyColor();
                                // read viewmodel.mNetworkDisplay.getValue().getImageLevel()
                                viewmodelMNetworkDisplayImageLevel = viewmodelMNetworkDisplayGetValue.getImageLevel();
                            }
                        }
                }

                // Reached on a mode change (0x2), a view-model swap (0x4) or a full invalidation
                // (0x8). The SIMPLE and DETAIL values are read from the enum on each pass.
                if ((dirtyFlags & 0xeL) != 0) {
                        // read NetworkStateModeEnum.SIMPLE.getValue()
                        androidxDatabindingViewDataBindingSafeUnboxNetworkModeSIMPLE = com.quadavio.cloud.cloudgame.enums.NetworkStateModeEnum.SIMPLE.getValue();
                        // read NetworkStateModeEnum.DETAIL.getValue()
                        androidxDatabindingViewDataBindingSafeUnboxNetworkModeDETAIL = com.quadavio.cloud.cloudgame.enums.NetworkStateModeEnum.DETAIL.getValue();


                        if ((dirtyFlags & 0xeL) != 0) {

                                if (viewmodel != null) {
                                    // read viewmodel.mNetworkMode
                                    viewmodelMNetworkMode = viewmodel.getMNetworkMode();
                                }
                                // Keeps registration id 1 pointed at the current view model's mode
                                // LiveData, or unregisters it when there is none.
                                updateLiveDataRegistration(1, viewmodelMNetworkMode);


                                if (viewmodelMNetworkMode != null) {
                                    // read viewmodel.mNetworkMode.getValue()
                                    viewmodelMNetworkModeGetValue = viewmodelMNetworkMode.getValue();
                                }
                            // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.mNetworkMode.getValue())
                            androidxDatabindingViewDataBindingSafeUnboxViewmodelMNetworkModeValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelMNetworkModeGetValue);

                            // Yields 1 only when the mode equals SIMPLE. A LiveData with no value
                            // unboxes to 0, so it is compared as 0.
                            androidxDatabindingViewDataBindingSafeUnboxNetworkModeDETAILInt0androidxDatabindingViewDataBindingSafeUnboxNetworkModeSIMPLEInt1 = ((androidxDatabindingViewDataBindingSafeUnboxViewmodelMNetworkModeValue) == (androidxDatabindingViewDataBindingSafeUnboxNetworkModeSIMPLE))
                                            ? 1 : 0;
                        }
                        if ((dirtyFlags & 0xeL) != 0) {
                            if ((androidxDatabindingViewDataBindingSafeUnboxViewmodelMNetworkModeValue) == (androidxDatabindingViewDataBindingSafeUnboxNetworkModeDETAIL)) {
                                    dirtyFlags |= 0x80L;
                            }
                            else {
                                    dirtyFlags |= 0x40L;
                            }
                        }


                            // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.mNetworkMode.getValue()) == NetworkStateModeEnum.DETAIL ? View.VISIBLE : View.GONE
                            viewmodelMNetworkDisplayLossRateIntandroidxDatabindingViewDataBindingSafeUnboxViewmodelMNetworkModeValueViewINVISIBLEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxViewmodelMNetworkModeValue) == (androidxDatabindingViewDataBindingSafeUnboxNetworkModeDETAIL)) ? android.view.View.VISIBLE : android.view.View.GONE;


                            if ((dirtyFlags & 0xeL) != 0) {
                                if ((androidxDatabindingViewDataBindingSafeUnboxNetworkModeDETAILInt0androidxDatabindingViewDataBindingSafeUnboxNetworkModeSIMPLEInt1) != 0) {
                                        dirtyFlags |= 0x20L;
                                }
                                else {
                                        dirtyFlags |= 0x10L;
                                }
                            }


                            // read androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.mNetworkMode.getValue()) == NetworkStateModeEnum.SIMPLE ? View.VISIBLE : View.GONE
                            viewmodelMNetworkDisplayLossRateInt = ((androidxDatabindingViewDataBindingSafeUnboxNetworkModeDETAILInt0androidxDatabindingViewDataBindingSafeUnboxNetworkModeSIMPLEInt1) != (0)) ? android.view.View.VISIBLE : android.view.View.GONE;
                    }
            }

        // The latency text and color feed both the detailed latency value and the simple-mode
        // delay text. The image level likewise drives both the detailed and the simple icon, so
        // the two presentations always agree.
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.networkDetailBandwidthValue, viewmodelMNetworkDisplayBandWidth);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.networkDetailFpsValue, viewmodelMNetworkDisplayFps);
            this.networkDetailLatencyIcon.setImageLevel(viewmodelMNetworkDisplayImageLevel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.networkDetailLatencyValue, viewmodelMNetworkDisplayLatencyText);
            this.networkDetailLatencyValue.setTextColor(viewmodelMNetworkDisplayLatencyColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.networkDetailLossRateValue, viewmodelMNetworkDisplayLossRate);
            this.networkDetailLossRateValue.setTextColor(viewmodelMNetworkDisplayLossRateColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.networkStateDelay, viewmodelMNetworkDisplayLatencyText);
            this.networkStateDelay.setTextColor(viewmodelMNetworkDisplayLatencyColor);
            this.networkStateIcon.setImageLevel(viewmodelMNetworkDisplayImageLevel);
        }
        // networkState is VISIBLE only for SIMPLE and networkStateDetail only for DETAIL, and
        // every other mode leaves both GONE. For example, a DETAIL mode gives networkState GONE
        // and networkStateDetail VISIBLE.
        if ((dirtyFlags & 0xeL) != 0) {

            this.networkState.setVisibility(viewmodelMNetworkDisplayLossRateInt);
            this.networkStateDetail.setVisibility(viewmodelMNetworkDisplayLossRateIntandroidxDatabindingViewDataBindingSafeUnboxViewmodelMNetworkModeValueViewINVISIBLEViewVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.mNetworkDisplay
        flag 1 (0x2L): viewmodel.mNetworkMode
        flag 2 (0x4L): viewmodel
        flag 3 (0x8L): null
        flag 4 (0x10L): androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.mNetworkMode.getValue()) == NetworkStateModeEnum.SIMPLE ? View.VISIBLE : View.GONE
        flag 5 (0x20L): androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.mNetworkMode.getValue()) == NetworkStateModeEnum.SIMPLE ? View.VISIBLE : View.GONE
        flag 6 (0x40L): androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.mNetworkMode.getValue()) == NetworkStateModeEnum.DETAIL ? View.VISIBLE : View.GONE
        flag 7 (0x80L): androidx.databinding.ViewDataBinding.safeUnbox(viewmodel.mNetworkMode.getValue()) == NetworkStateModeEnum.DETAIL ? View.VISIBLE : View.GONE
    flag mapping end*/
}
