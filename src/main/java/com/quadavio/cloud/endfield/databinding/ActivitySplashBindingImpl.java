/*
 * Concrete binding for the splash layout. setViewModel stores the view model and sets bit 0x2, a
 * change in the observed launchStep LiveData arrives through onFieldChange and sets 0x1, and
 * invalidateAll sets 0x4. executeBindings takes and clears the bits under the lock and
 * re-registers slot 0 on the current view model's launchStep. It then shows the start button
 * container only when the step is WaitStage.
 */
package com.quadavio.cloud.endfield.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadavio.cloud.endfield.BR;
import com.quadavio.cloud.endfield.splash.LaunchStep;

/**
 * Binds the activity_splash layout: the start button container (tag binding_1) is shown only while
 * the viewModel's launch step is WaitStage.
 */
public class ActivitySplashBindingImpl extends ActivitySplashBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No id table is needed because both views in the two-slot bindings array are found by
        // tag.
        sViewsWithIds = null;
    }

    public ActivitySplashBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivitySplashBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observed LiveData slot: 0 is viewModel.launchStep.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[1]
            );
        ((android.view.View) bindings[0]).setTag(null);
        this.containerStartButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Every bit starts set, until the constructor's invalidateAll narrows the flags to 0x4.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 makes the first executeBindings evaluate the visibility even when no view
                // model has been set.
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
            setViewModel((com.quadavio.cloud.endfield.splash.SplashViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.quadavio.cloud.endfield.splash.SplashViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // A new view model needs the LiveData registration moved to its launchStep, which
            // executeBindings does once this bit is set.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a whole-value change on slot 0 marks the launch step dirty; any other notice is
        // ignored and returns false.
        if (localFieldId == 0 && fieldId == BR._all) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.quadavio.cloud.endfield.splash.SplashViewModel viewModel = mViewModel;
        // Stays null when there is no view model, and null is not WaitStage, so the container is
        // then hidden.
        LaunchStep viewModelLaunchStepGetValue = null;
        int viewModelLaunchStepWaitStageViewVISIBLEViewGONE = 0;

        // 0x7 covers all three bits, so any of them re-evaluates the whole expression.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    // Re-registering moves observation to the current view model's LiveData, so
                    // its later changes reach onFieldChange as slot 0; with a null view model the
                    // old registration is removed.
                    updateLiveDataRegistration(0, viewModel.getLaunchStep());
                    viewModelLaunchStepGetValue = viewModel.getLaunchStep().getValue();
                }
                else {
                    updateLiveDataRegistration(0, null);
                }
                // For example, WaitStage gives VISIBLE, while any other step or a null value gives
                // GONE.
                viewModelLaunchStepWaitStageViewVISIBLEViewGONE = viewModelLaunchStepGetValue == LaunchStep.WaitStage ? View.VISIBLE : View.GONE;
                this.containerStartButton.setVisibility(viewModelLaunchStepWaitStageViewVISIBLEViewGONE);
        }
    }
}
