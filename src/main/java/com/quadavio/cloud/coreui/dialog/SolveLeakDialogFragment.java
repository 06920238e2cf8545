/*
 * Base DialogFragment that detaches the dialog's dismiss and cancel listeners before the
 * fragment's view is destroyed. It forwards onDismiss only while the fragment is still added.
 */
package com.quadavio.cloud.coreui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment whose dialog does not keep the fragment alive: the dialog's dismiss and cancel
 * messages point at the fragment, so they are dropped when the view goes away.
 */
public class SolveLeakDialogFragment extends DialogFragment {

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.setOnCancelListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // A dismiss that arrives after the fragment was removed is dropped, so the base handling
        // never runs for a fragment that is no longer added.
        if (isAdded()) {
            super.onDismiss(dialog);
        }
    }
}
