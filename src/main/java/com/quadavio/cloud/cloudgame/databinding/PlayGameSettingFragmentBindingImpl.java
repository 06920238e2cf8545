/*
 * The constructors let mapBindings locate 68 views, cast them into the superclass fields, and
 * force a first full bind through invalidateAll. Setting any of the four variables sets a flag bit
 * and calls requestRebind. A change in one of the twelve observed LiveData objects arrives through
 * onFieldChange and sets that slot's bit. executeBindings, run later by the framework, takes and
 * clears the flags under the lock and, if any were set, registers every LiveData again and pushes
 * all current values to the views. mDirtyFlags is the only state that the setters, the observer
 * callbacks and the binding pass share.
 */
package com.quadavio.cloud.cloudgame.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadavio.cloud.cloudgame.BR;
import com.quadavio.cloud.cloudgame.R;

/**
 * Binds the game setting layout: views 1–17 carry binding expressions driven by the two view
 * models' LiveData (texts, the play card icon and the check marks of bitrate, fps and network
 * mode), and views 18–67 are only looked up by id.
 */
public class PlayGameSettingFragmentBindingImpl extends PlayGameSettingFragmentBinding  {

    /**
     * This is null because the layout includes no other layouts, so mapBindings has no included
     * bindings to create.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to its slot in the bindings array for views that are found by id alone. The
     * root at slot 0 and the bound views 1–17 are found by their tags instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots start at 18 because 0 is the root and 1–17 are the bound views. Each number here
        // must equal the index the private constructor casts for the same view.
        sViewsWithIds.put(R.id.setting_title_container, 18);
        sViewsWithIds.put(R.id.setting_user_profile, 19);
        sViewsWithIds.put(R.id.setting_title_divider, 20);
        sViewsWithIds.put(R.id.node_iv, 21);
        sViewsWithIds.put(R.id.setting_pass_area, 22);
        sViewsWithIds.put(R.id.setting_pay_area, 23);
        sViewsWithIds.put(R.id.iv_setting_paid_icon, 24);
        sViewsWithIds.put(R.id.tv_setting_paid_label, 25);
        sViewsWithIds.put(R.id.v_setting_pay_divider_1, 26);
        sViewsWithIds.put(R.id.iv_setting_free_icon, 27);
        sViewsWithIds.put(R.id.tv_setting_free_label, 28);
        sViewsWithIds.put(R.id.free_time_info_icon, 29);
        sViewsWithIds.put(R.id.v_setting_pay_divider_2, 30);
        sViewsWithIds.put(R.id.btn_setting_renew, 31);
        sViewsWithIds.put(R.id.btn_setting_recharge, 32);
        // The private constructor casts slot 33 to the banner view type, so the view carrying this
        // id must be of that type or the cast fails.
        sViewsWithIds.put(R.id.v_setting_banner, 33);
        sViewsWithIds.put(R.id.quality_layout, 34);
        sViewsWithIds.put(R.id.quality_title, 35);
        sViewsWithIds.put(R.id.data_saving_container, 36);
        sViewsWithIds.put(R.id.data_saving_title, 37);
        sViewsWithIds.put(R.id.sd_container, 38);
        sViewsWithIds.put(R.id.sd_title, 39);
        sViewsWithIds.put(R.id.ultraclear_container, 40);
        sViewsWithIds.put(R.id.ultraclear_title, 41);
        sViewsWithIds.put(R.id.quality_enhance_layout, 42);
        sViewsWithIds.put(R.id.quality_enhance_title, 43);
        sViewsWithIds.put(R.id.quality_enhance_icon, 44);
        sViewsWithIds.put(R.id.switch_quality_enhance, 45);
        sViewsWithIds.put(R.id.fps_layout, 46);
        sViewsWithIds.put(R.id.fps_title, 47);
        sViewsWithIds.put(R.id.fps_title_icon, 48);
        sViewsWithIds.put(R.id.fps_30container, 49);
        sViewsWithIds.put(R.id.fps_30, 50);
        sViewsWithIds.put(R.id.fps_60container, 51);
        sViewsWithIds.put(R.id.fps_60, 52);
        sViewsWithIds.put(R.id.network_layout, 53);
        sViewsWithIds.put(R.id.network_status_title, 54);
        sViewsWithIds.put(R.id.network_close_container, 55);
        sViewsWithIds.put(R.id.tv_network_close, 56);
        sViewsWithIds.put(R.id.network_simple_container, 57);
        sViewsWithIds.put(R.id.tv_network_simple, 58);
        sViewsWithIds.put(R.id.network_detail_container, 59);
        sViewsWithIds.put(R.id.tv_network_detail, 60);
        sViewsWithIds.put(R.id.download_game_layout, 61);
        sViewsWithIds.put(R.id.download_game_title, 62);
        sViewsWithIds.put(R.id.download_game_arrow, 63);
        sViewsWithIds.put(R.id.custom_service_layout, 64);
        sViewsWithIds.put(R.id.custom_service_title, 65);
        sViewsWithIds.put(R.id.custom_service_arrow, 66);
        // 67 is the highest slot, which is why the public constructor asks mapBindings for 68
        // entries.
        sViewsWithIds.put(R.id.setting_exit_area, 67);
    }

    /**
     * mapBindings walks the root's hierarchy and fills the array. The private constructor then
     * casts and stores every entry.
     */
    public PlayGameSettingFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 68, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must match the view's class in the layout and the argument order of the superclass
     * constructor. A wrong index or type throws ClassCastException when the binding is created,
     * not at compile time.
     */
    private PlayGameSettingFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 12 observed LiveData slots, 0–11 in executeBindings and onFieldChange.
        super(bindingComponent, root, 12
            , (com.quadavio.cloud.coreui.widget.HGCloudButton) bindings[32]
            , (com.quadavio.cloud.coreui.widget.HGCloudButton) bindings[31]
            , (android.widget.ImageView) bindings[66]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[64]
            , (android.widget.TextView) bindings[65]
            , (android.widget.ImageView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[36]
            , (android.widget.TextView) bindings[37]
            , (android.widget.ImageView) bindings[63]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[61]
            , (android.widget.TextView) bindings[62]
            , (android.widget.TextView) bindings[50]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[49]
            , (android.widget.TextView) bindings[52]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[51]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[46]
            , (android.widget.TextView) bindings[47]
            , (android.widget.ImageView) bindings[48]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[55]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[59]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[53]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[57]
            , (android.widget.TextView) bindings[54]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[44]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[42]
            , (android.widget.TextView) bindings[43]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[34]
            , (android.widget.TextView) bindings[35]
            , (android.widget.ImageView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[38]
            , (android.widget.TextView) bindings[39]
            , (android.widget.LinearLayout) bindings[67]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[23]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[19]
            , (com.quadavio.cloud.coreui.widget.CloudSwitch) bindings[45]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[60]
            , (android.widget.TextView) bindings[58]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[40]
            , (android.widget.TextView) bindings[41]
            , (com.quadavio.cloud.cloudgame.view.GameSettingBannerView) bindings[33]
            , (android.view.View) bindings[26]
            , (android.view.View) bindings[30]
            );
        // Clears the tags mapBindings used to locate these views.
        ((android.view.View) bindings[0]).setTag(null);
        this.settingUid.setTag(null);
        this.settingTitleNodeId.setTag(null);
        this.settingPlayTime.setTag(null);
        this.settingPayTypeInfo.setTag(null);
        this.tvSettingPaidTime.setTag(null);
        this.tvSettingFreeTime.setTag(null);
        this.ivSettingPlayCardIcon.setTag(null);
        this.tvSettingPlayCard.setTag(null);
        this.tvSettingPlayCardActive.setTag(null);
        this.dataSavingCheck.setTag(null);
        this.sdCheck.setTag(null);
        this.ultraclearCheck.setTag(null);
        this.ivFps30Check.setTag(null);
        this.ivFps60Check.setTag(null);
        this.ivNetworkCloseCheck.setTag(null);
        this.ivNetworkSimpleCheck.setTag(null);
        this.ivNetworkDetailCheck.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // Schedules the first full pass. Until it runs, the views show what the layout inflated.
        invalidateAll();
    }

    /**
     * Only flag 16 is set, but executeBindings treats any nonzero flag word as a full pass, so one
     * bit is enough to refresh every view.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR: bits set earlier are discarded because the
                // full pass covers them anyway.
                mDirtyFlags = 0x10000L;
        }
        // requestRebind schedules executeBindings for later rather than running it now, so several
        // invalidations in a row lead to one pass.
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

    /**
     * An unknown id returns false, so the caller can tell the variable does not belong to this
     * layout. A known id with an object of the wrong type throws ClassCastException from the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewmodel == variableId) {
            setViewmodel((com.quadavio.cloud.cloudgame.model.GameSettingViewModel) variable);
        }
        else if (BR.playGameViewModel == variableId) {
            setPlayGameViewModel((com.quadavio.cloud.cloudgame.model.PlayGameViewModel) variable);
        }
        else if (BR.bitrateActiveEnum == variableId) {
            setBitrateActiveEnum((com.quadavio.cloud.cloudgame.enums.BitrateActiveEnum) variable);
        }
        else if (BR.fpsActiveEnum == variableId) {
            setFpsActiveEnum((com.quadavio.cloud.cloudgame.enums.FpsActiveEnum) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Flag 12 marks the view model itself. The next pass fetches its LiveData again and moves the
     * observers of slots 0 and 4–10 onto them, or drops them when the model is null.
     */
    public void setViewmodel(@Nullable com.quadavio.cloud.cloudgame.model.GameSettingViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // OR keeps bits set earlier, so no pending change is lost before the pass runs.
            mDirtyFlags |= 0x1000L;
        }
        // notifyPropertyChanged informs callbacks registered on this binding that the variable
        // changed, before the rebind is requested.
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }
    /**
     * Flag 13. The next pass reads slots 1, 2, 3 and 11 from this model.
     */
    public void setPlayGameViewModel(@Nullable com.quadavio.cloud.cloudgame.model.PlayGameViewModel PlayGameViewModel) {
        this.mPlayGameViewModel = PlayGameViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(BR.playGameViewModel);
        super.requestRebind();
    }
    /**
     * Flag 14. The value is stored in the superclass field and a pass is scheduled like the other
     * setters.
     */
    public void setBitrateActiveEnum(@Nullable com.quadavio.cloud.cloudgame.enums.BitrateActiveEnum BitrateActiveEnum) {
        this.mBitrateActiveEnum = BitrateActiveEnum;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(BR.bitrateActiveEnum);
        super.requestRebind();
    }
    public void setFpsActiveEnum(@Nullable com.quadavio.cloud.cloudgame.enums.FpsActiveEnum FpsActiveEnum) {
        this.mFpsActiveEnum = FpsActiveEnum;
        synchronized(this) {
            mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(BR.fpsActiveEnum);
        super.requestRebind();
    }

    /**
     * The observer that updateLiveDataRegistration attaches calls this method, and the framework
     * schedules a rebind only when it returns true.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 0–11 are the LiveData registered in executeBindings; a whole-object change marks
        // the slot's bit dirty.
        if (localFieldId >= 0 && localFieldId < 12 && fieldId == BR._all) {
            synchronized(this) {
                    // Example: a new value in mBitrateActive arrives on slot 9 and sets 1 << 9,
                    // which is 0x200 and matches flag 9 in the mapping below.
                    mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        // Any other field id, or a slot outside 0–11, is ignored and schedules nothing.
        return false;
    }

    /**
     * The framework runs this after requestRebind. It reads every LiveData again and sets every
     * bound view, whichever bits are dirty.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock means a change that arrives during the
            // pass sets a fresh bit and leads to another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The flags serve only this zero test, and individual bits do not narrow which views are
        // updated.
        if (dirtyFlags == 0) {
            return;
        }
        // Each variable is read once into a local, so one pass uses the same objects throughout
        // even if a setter runs meanwhile.
        com.quadavio.cloud.cloudgame.model.GameSettingViewModel viewmodel = mViewmodel;
        com.quadavio.cloud.cloudgame.model.PlayGameViewModel playGameViewModel = mPlayGameViewModel;
        // Every pass reads all slots again: registering the same LiveData again keeps its
        // observer, and a new or null view model moves or drops it.
        com.quadavio.cloud.core.viewmodel.SafeLiveData<String> ld0 = viewmodel != null ? viewmodel.getMUid() : null;
        updateLiveDataRegistration(0, ld0);
        // v0 stays null when the view model, its LiveData or its value is missing, and that null
        // goes straight to setText below.
        String v0 = ld0 != null ? ld0.getValue() : null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<String> ld1 = playGameViewModel != null ? playGameViewModel.getMWLNodeName() : null;
        updateLiveDataRegistration(1, ld1);
        String v1 = ld1 != null ? ld1.getValue() : null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<String> ld2 = playGameViewModel != null ? playGameViewModel.getPlayedMinutesDisplayText() : null;
        updateLiveDataRegistration(2, ld2);
        String v2 = ld2 != null ? ld2.getValue() : null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<String> ld3 = playGameViewModel != null ? playGameViewModel.getCurrentConsumptionTypeLabel() : null;
        updateLiveDataRegistration(3, ld3);
        String v3 = ld3 != null ? ld3.getValue() : null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<String> ld4 = viewmodel != null ? viewmodel.getPaidDurationDisplayText() : null;
        updateLiveDataRegistration(4, ld4);
        String v4 = ld4 != null ? ld4.getValue() : null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<String> ld5 = viewmodel != null ? viewmodel.getFreeDurationDisplayText() : null;
        updateLiveDataRegistration(5, ld5);
        String v5 = ld5 != null ? ld5.getValue() : null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<String> ld6 = viewmodel != null ? viewmodel.getPayCardText() : null;
        updateLiveDataRegistration(6, ld6);
        String v6 = ld6 != null ? ld6.getValue() : null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<String> ld7 = viewmodel != null ? viewmodel.getPlayCardStatusText() : null;
        updateLiveDataRegistration(7, ld7);
        String v7 = ld7 != null ? ld7.getValue() : null;
        // The icon is a resource id held as an Integer, so a missing value is null rather than 0.
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Integer> ld8 = viewmodel != null ? viewmodel.getPlayCardIconRes() : null;
        updateLiveDataRegistration(8, ld8);
        java.lang.Integer v8 = ld8 != null ? ld8.getValue() : null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Integer> ld9 = viewmodel != null ? viewmodel.getMBitrateActive() : null;
        updateLiveDataRegistration(9, ld9);
        java.lang.Integer v9 = ld9 != null ? ld9.getValue() : null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Integer> ld10 = viewmodel != null ? viewmodel.getMFpsActive() : null;
        updateLiveDataRegistration(10, ld10);
        java.lang.Integer v10 = ld10 != null ? ld10.getValue() : null;
        com.quadavio.cloud.core.viewmodel.SafeLiveData<java.lang.Integer> ld11 = playGameViewModel != null ? playGameViewModel.getMNetworkMode() : null;
        updateLiveDataRegistration(11, ld11);
        java.lang.Integer v11 = ld11 != null ? ld11.getValue() : null;

        // Each text view receives its value on every pass, including passes triggered by an
        // unrelated slot.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingUid, v0);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingTitleNodeId, v1);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingPlayTime, v2);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.settingPayTypeInfo, v3);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSettingPaidTime, v4);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSettingFreeTime, v5);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSettingPlayCard, v6);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSettingPlayCardActive, v7);
        // With no icon value the image is left as it was, so the last icon set stays visible.
        if (v8 != null) {
            this.ivSettingPlayCardIcon.setImageResource(v8);
        }
        // A check mark shows only on the option equal to the current value; a null value shows none.
        int bitrate = v9 != null ? v9 : -1;
        // SD lights dataSavingCheck, HD lights sdCheck and UHD lights ultraclearCheck. For
        // example, a bitrate equal to HD's value shows only sdCheck.
        this.dataSavingCheck.setVisibility(bitrate == com.quadavio.cloud.cloudgame.enums.BitrateActiveEnum.SD.getValue() ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        this.sdCheck.setVisibility(bitrate == com.quadavio.cloud.cloudgame.enums.BitrateActiveEnum.HD.getValue() ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        // INVISIBLE, unlike GONE, keeps each hidden check mark's space in the layout, so the rows
        // do not shift when the selection moves.
        this.ultraclearCheck.setVisibility(bitrate == com.quadavio.cloud.cloudgame.enums.BitrateActiveEnum.UHD.getValue() ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        // The fps checks follow the same rule: FPS_30 shows ivFps30Check, FPS_60 shows
        // ivFps60Check, and any other value shows neither.
        int fps = v10 != null ? v10 : -1;
        this.ivFps30Check.setVisibility(fps == com.quadavio.cloud.cloudgame.enums.FpsActiveEnum.FPS_30.getValue() ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        this.ivFps60Check.setVisibility(fps == com.quadavio.cloud.cloudgame.enums.FpsActiveEnum.FPS_60.getValue() ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        // Network mode comes from playGameViewModel, not viewmodel, so it follows
        // setPlayGameViewModel. CLOSE, SIMPLE and DETAIL each light their own row.
        int mode = v11 != null ? v11 : -1;
        this.ivNetworkCloseCheck.setVisibility(mode == com.quadavio.cloud.cloudgame.enums.NetworkStateModeEnum.CLOSE.getValue() ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        this.ivNetworkSimpleCheck.setVisibility(mode == com.quadavio.cloud.cloudgame.enums.NetworkStateModeEnum.SIMPLE.getValue() ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        this.ivNetworkDetailCheck.setVisibility(mode == com.quadavio.cloud.cloudgame.enums.NetworkStateModeEnum.DETAIL.getValue() ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.mUid
        flag 1 (0x2L): playGameViewModel.mWLNodeName
        flag 2 (0x4L): playGameViewModel.playedMinutesDisplayText
        flag 3 (0x8L): playGameViewModel.currentConsumptionTypeLabel
        flag 4 (0x10L): viewmodel.paidDurationDisplayText
        flag 5 (0x20L): viewmodel.freeDurationDisplayText
        flag 6 (0x40L): viewmodel.payCardText
        flag 7 (0x80L): viewmodel.playCardStatusText
        flag 8 (0x100L): viewmodel.playCardIconRes
        flag 9 (0x200L): viewmodel.mBitrateActive
        flag 10 (0x400L): viewmodel.mFpsActive
        flag 11 (0x800L): playGameViewModel.mNetworkMode
        flag 12 (0x1000L): viewmodel
        flag 13 (0x2000L): playGameViewModel
        flag 14 (0x4000L): bitrateActiveEnum
        flag 15 (0x8000L): fpsActiveEnum
        flag 16 (0x10000L): null
    flag mapping end*/
}
