/*
 * Shows a full-screen, non-cancellable dialog that starts a package update, shows its download
 * progress and offers install or retry prompts. onCreate starts the update, and each progress
 * callback is handed to the view model. The fragment observes the view model's LiveData to update
 * the text and bar, show error dialogs, prompt for install and restart the update. installDialog
 * and restartUpdate act as one-shot flags: each observer sets its flag back to false after acting.
 */
package com.quadavio.cloud.endfield.update

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.viewModels
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.tools.FormatUtils
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.architecture.BaseActivity
import com.quadavio.cloud.coreui.dialog.CommonDialog
import com.quadavio.cloud.endfield.R
import com.quadavio.cloud.endfield.databinding.LayoutVersionUpdateBinding
import dagger.hilt.android.AndroidEntryPoint
import com.quadavio.cloud.coreui.R as CoreUiR

@AndroidEntryPoint
class UpdateProgressFragment :
    Hilt_UpdateProgressFragment<LayoutVersionUpdateBinding>() {
    private val viewmodel: UpdateProgressViewModel by viewModels()
    override val layoutId: Int = R.layout.layout_version_update

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance dismisses itself with state loss allowed, so it neither registers
        // observers nor starts a second update.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        } else {
            setCancelable(false)
            setStyle(
                STYLE_NO_FRAME,
                CoreUiR.style.WeLink_UI_Full_DialogFragment_Style
            )
            initObserver()
            initUpdateObserver()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The initial text uses zeros for downloaded MB, total MB and percent, the same three
        // format arguments the progress observer supplies.
        mViewBinding.tvUpdateProgress.text =
            UiUtils.getStringFormat(CoreUiR.string.version_update_progress, 0f, 0f, 0)
        mViewBinding.pbUpdate.progress = 0
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setWindowAnimations(CoreUiR.style.DrawerAnimation)
            setBackgroundDrawableResource(android.R.color.transparent)

            // The window attributes are read, changed and then assigned back, so the window
            // applies the new gravity, size and cutout mode.
            val params = attributes
            params.gravity = Gravity.CENTER
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            // The cutout mode field exists only from API 28, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            attributes = params
            clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            BaseActivity.applyImmersiveToWindow(this)
        }
    }

    fun initObserver() {
        viewmodel.updateProgress.observe(this) {
            it.downloadProgress?.let { downloadInfo ->
                val downloadedMb = FormatUtils.bytesToMb(downloadInfo.downloadedLength)
                val totalMb = FormatUtils.bytesToMb(downloadInfo.totalLength)
                // The percentage is computed in Long before toInt, so large byte counts do not
                // overflow. For example, 52,428,800 of 104,857,600 bytes gives 50. A zero total
                // yields 0 instead of dividing by zero.
                val progress = if (downloadInfo.totalLength != 0L) {
                    (downloadInfo.downloadedLength * 100 / downloadInfo.totalLength).toInt()
                } else {
                    0
                }
                // An event with negative sizes or a percentage outside 0..100 is ignored, and the
                // previous text and bar value stay shown.
                if (downloadedMb >= 0 && totalMb >= 0 && progress in 0..100) {
                    mViewBinding.tvUpdateProgress.text = UiUtils.getStringFormat(
                        CoreUiR.string.version_update_progress,
                        downloadedMb,
                        totalMb,
                        progress
                    )
                    mViewBinding.pbUpdate.progress = progress
                }
            }
        }
        viewmodel.errorDialog.observe(this) {
            showErrorDialog(it)
        }
        viewmodel.installDialog.observe(this) {
            if (it) {
                val commonDialog = CommonDialog.createSingleButton(
                    message = UiUtils.getString(CoreUiR.string.version_update_download_finish),
                    buttonText = UiUtils.getString(CoreUiR.string.version_update_start_install)
                )
                commonDialog.setOnSingleButtonClickListener {
                    viewmodel.install()
                }
                // If fragmentManager is null, no prompt is shown, but the flag is still reset
                // below.
                fragmentManager?.run {
                    commonDialog.show(this, "UpdateInstallDialog")
                }
                // Clearing the flag keeps the install prompt from appearing again when the
                // LiveData is observed later.
                viewmodel.installDialog.updateLiveData(false)
            }
        }

        viewmodel.restartUpdate.observe(this) {
            if (it) {
                // This runs the same start sequence as onCreate, including the session reset and
                // the error check.
                initUpdateObserver()
                viewmodel.restartUpdate.updateLiveData(false)
            }
        }
    }

    fun initUpdateObserver() {
        // The download session is reset before every start, including retries from the error
        // dialog.
        viewmodel.resetDownloadStartSession()
        val ret = PackageUpdateManager.startUpdate { progressInfo ->
            viewmodel.onUpdateProgress(progressInfo)
        }
        // A negative return code means startUpdate failed. The code is formatted into the message,
        // and the retry button calls this method again.
        if (ret < 0) {
            showErrorDialog(
                CommonDialogInfo(
                    message = UiUtils.getStringFormat(
                        CoreUiR.string.version_update_unknown_error,
                        ret
                    ),
                    rightBtnAction = {
                        initUpdateObserver()
                    }
                )
            )
        }
    }

    private fun showErrorDialog(event: CommonDialogInfo) {
        val commonDialog = CommonDialog.createSingleButton(
            message = event.message,
            buttonText = UiUtils.getString(CoreUiR.string.version_update_retry)
        )
        // The button runs the event's action first and then dismisses this dialog.
        commonDialog.setOnSingleButtonClickListener {
            event.rightBtnAction()
            commonDialog.dismiss()
        }
        fragmentManager?.run {
            commonDialog.show(this, "UpdateErrorDialog")
        }
    }
}
