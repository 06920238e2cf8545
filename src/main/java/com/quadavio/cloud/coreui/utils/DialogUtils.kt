/*
 * Builds CommonDialog and LoadingDialog instances with preset strings and button callbacks, and
 * shows them on a FragmentManager under fixed tags so that later calls can find them again by tag.
 * The update dialogs share one guard: a dialog is refused while any fragment carries one of the
 * three update tags. The optional update is also refused once the user has skipped its version,
 * and that version is kept in HawkWrapper storage. Most button callbacks run the caller's action
 * first and then close the dialog.
 */
package com.quadavio.cloud.coreui.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.quadavio.cloud.core.coreLogger
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.core.tools.data.HawkWrapper
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.dialog.CommonDialog
import com.quadavio.cloud.coreui.dialog.LoadingDialog

/**
 * 对话框工具类，提供各类对话框的快捷显示方法
 */
object DialogUtils {

    /**
     * Log tag for coreLogger messages only; the fragment tags below are separate, although
     * showDefaultSingleDialog reuses this same text as its fragment tag.
     */
    private const val TAG = "DialogUtils"

    /** 版本更新 - 强制更新对话框标识 */
    private const val TAG_FORCE_UPDATE_DIALOG = "ForceUpdateDialog"

    /** 版本更新 - 非强制更新对话框标识 */
    private const val TAG_NOT_FORCE_UPDATE_DIALOG = "OptionUpdateDialog"

    /** 版本更新 - 下载进度对话框标识 */
    const val TAG_UPDATE_PROGRESS_DIALOG = "UpdateProgressFragment"

    /** 退出游戏对话框标识 */
    private const val TAG_EXIT_GAME_DIALOG = "ExitGameDialog"

    /** 加载对话框标识 */
    private const val TAG_LOADING_DIALOG = "LoadingDialog"

    //region 通用对话框

    /**
     * 显示默认单个按钮对话框（仅提示信息）
     * @param fm FragmentManager
     * @param dialogInfo 对话框信息配置，使用 rightBtnAction 作为确认按钮点击回调
     */
    fun showDefaultSingleDialog(fm: FragmentManager, dialogInfo: CommonDialogInfo) {
        // Title and button text are fixed here, so only dialogInfo.message and rightBtnAction come
        // from the config; its title, rightText, leftText and isSingle are ignored.
        val commonDialog = CommonDialog.createSingleButton(
            UiUtils.getString(R.string.dialog_title_info),
            dialogInfo.message,
            UiUtils.getString(R.string.dialog_btn_text_i_know)
        ).apply {
            setOnSingleButtonClickListener {
                dialogInfo.rightBtnAction.invoke()
                dismiss()
            }
        }
        // Shown under the generic tag, and nothing here looks for an existing dialog, so every
        // call shows a new one.
        commonDialog.show(fm, "DialogUtils")
    }

    /**
     * 显示通用对话框（单按钮或双按钮）
     * @param fm FragmentManager
     * @param dialogInfo 对话框信息配置
     */
    fun showCommonDialog(fm: FragmentManager, dialogInfo: CommonDialogInfo) {
        // isSingle picks the layout: a single dialog uses only rightText and rightBtnAction, while
        // a double dialog also uses leftText and the optional leftBtnAction.
        if (dialogInfo.isSingle) {
            showSingleDialog(fm, dialogInfo)
        } else {
            showDoubleBtnDialog(fm, dialogInfo)
        }
    }

    /**
     * 显示单按钮对话框
     *
     * @param fm FragmentManager
     * @param dialogInfo 对话框信息配置
     */
    private fun showSingleDialog(fm: FragmentManager, dialogInfo: CommonDialogInfo) {
        val commonDialog =
            CommonDialog.createSingleButton(dialogInfo.title, dialogInfo.message, dialogInfo.rightText).apply {
                setOnSingleButtonClickListener {
                    dialogInfo.rightBtnAction.invoke()
                    dismiss()
                }
            }
        // A null tag falls back to the generic "DialogUtils" tag, which no lookup in this object
        // ever checks.
        commonDialog.show(fm, dialogInfo.tag ?: "DialogUtils")
    }

    /**
     * 显示双按钮对话框
     *
     * @param fm FragmentManager
     * @param dialogInfo 对话框信息配置
     */
    private fun showDoubleBtnDialog(fm: FragmentManager, dialogInfo: CommonDialogInfo) {
        val commonDialog = CommonDialog.createDoubleButton(
            dialogInfo.title, dialogInfo.message, dialogInfo.leftText, dialogInfo.rightText
        ).apply {
            setOnLeftButtonClickListener {
                // leftBtnAction is nullable, so the left button may only close the dialog without
                // running any callback.
                dialogInfo.leftBtnAction?.invoke()
                dismiss()
            }
            setOnRightButtonClickListener {
                dialogInfo.rightBtnAction.invoke()
                dismiss()
            }
        }
        commonDialog.show(fm, dialogInfo.tag ?: "DialogUtils")
    }

    //endregion

    //region 版本更新对话框

    /**
     * 显示强制更新对话框（单按钮）
     * @param fm FragmentManager
     * @param action 点击更新按钮后的回调
     * @param eventLogService 事件日志服务，用于记录事件（可选）
     */
    fun showForceUpdateDialog(
        fm: FragmentManager, action: () -> Unit, eventLogService: IEventLogService? = null
    ) {
        // The dialog is built before the duplicate check below, and if that check fails it is
        // dropped without being shown.
        val commonDialog = CommonDialog.createSingleButton(
            UiUtils.getString(R.string.dialog_title_version_already_update),
            UiUtils.getString(R.string.check_version_update_message),
            UiUtils.getString(R.string.check_version_update_btn_text)
        ).apply {
            // The confirm event is logged before the caller's action runs, and
            // dismissAllowingStateLoss lets the close go through even after the host has saved its
            // state.
            setOnSingleButtonClickListener {
                eventLogService?.event("cloudgame_launch_mainproc_checkupdate_confirm", hashMapOf())
                action.invoke()
                dismissAllowingStateLoss()
            }
        }
        // This is called with the default empty version, so the stored-version check inside never
        // blocks and only the tag check matters; a visible optional or progress dialog also blocks
        // the force dialog.
        if (isUpdateDialogShow(fm)) {
            coreLogger.d(TAG, "ForceUpdateDialog has show")
            return
        }
        commonDialog.show(fm, TAG_FORCE_UPDATE_DIALOG)
        // The show event is logged only on the path where show was actually called.
        eventLogService?.event("cloudgame_launch_mainproc_checkupdate_show", hashMapOf())
    }

    /**
     * 显示非强制更新对话框（双按钮）
     * @param fm FragmentManager
     * @param rightAction 点击右侧按钮后的回调
     * @param leftAction 点击左侧按钮后的回调
     * @param eventLogService 事件日志服务，用于记录事件（可选）
     */
    fun showOptionUpdateDialog(
        fm: FragmentManager,
        rightAction: () -> Unit,
        leftAction: () -> Unit,
        version: String = "",  // 更新版本号，用于记录当前更新版本
        onAlreadyShownForVersion: () -> Unit = {}, // 已展示过当前版本后的回调
        eventLogService: IEventLogService? = null
    ) {
        // Any update-related fragment, including a force dialog or the download progress fragment,
        // suppresses the optional prompt.
        if (isAnyUpdateDialogVisible(fm)) {
            coreLogger.d(TAG, "OptionUpdateDialog has show")
            return
        }

        // 检查当前版本是否已经展示过对话框
        if (hasShownOptionUpdateDialogForVersion(version)) {
            // Example: after the user taps next time on version "3.2", that string is stored. A
            // later call with "3.2" then runs onAlreadyShownForVersion and returns, while "3.3"
            // shows the dialog again.
            coreLogger.d(TAG, "OptionUpdateDialog already shown for version=$version")
            onAlreadyShownForVersion() // 已展示过，调用回调
            return // 已展示过，不再显示
        }

        // This goes through showCommonDialog, so each button runs its wrapped callback and then
        // dismisses. The version is recorded only from the left button, so confirming the update
        // leaves it unrecorded and the prompt can appear again for the same version.
        showCommonDialog(
            fm = fm, dialogInfo = CommonDialogInfo(
                isSingle = false,
                title = UiUtils.getString(R.string.dialog_title_version_already_update),
                message = UiUtils.getString(R.string.check_version_update_message),
                rightText = UiUtils.getString(R.string.check_version_update_btn_text),
                rightBtnAction = {
                    eventLogService?.event("cloudgame_launch_mainproc_checkupdate_confirm", hashMapOf())
                    rightAction.invoke()
                },
                leftText = UiUtils.getString(R.string.check_version_update_next_time),
                leftBtnAction = {
                    markOptionUpdateDialogShown(version)  // 记录当前版本已展示
                    eventLogService?.event("cloudgame_launch_mainproc_checkupdate_skip", hashMapOf())
                    leftAction.invoke()
                },
                tag = TAG_NOT_FORCE_UPDATE_DIALOG
            )
        )
        eventLogService?.event("cloudgame_launch_mainproc_checkupdate_show", hashMapOf())
    }

    //endregion

    //region 游戏退出对话框

    /**
     * 显示退出游戏对话框
     * @param fm FragmentManager
     * @param exitAction 点击退出按钮后的回调
     */
    fun showExitGameDialog(fm: FragmentManager, exitAction: () -> Unit) {
        // Unlike the update checks, this one also requires the found fragment to be added, so a
        // tagged fragment that is not attached does not block a new dialog.
        val fragment = fm.findFragmentByTag(TAG_EXIT_GAME_DIALOG)
        if (fragment != null && fragment.isAdded) {
            coreLogger.d(TAG, "ExitGameDialog has show")
            return
        }
        // The left button means exit and the right button means continue playing.
        val commonDialog = CommonDialog.createDoubleButton(
            UiUtils.getString(R.string.dialog_ui_tips),
            UiUtils.getString(R.string.dialog_content_exit_game_message),
            UiUtils.getString(R.string.dialog_btn_text_exit_game),
            UiUtils.getString(R.string.dialog_btn_game_continue)
        ).apply {
            // Here the dialog closes before exitAction runs, which is the reverse of the order
            // used by the other helpers.
            setOnLeftButtonClickListener {
                dismiss()
                exitAction.invoke()
            }
            setOnRightButtonClickListener {
                dismiss()
            }
        }
        commonDialog.show(fm, TAG_EXIT_GAME_DIALOG)
    }

    //endregion

    //region 加载对话框

    /**
     * 显示加载对话框
     * @param activity FragmentActivity
     * @param msg 加载提示信息，可为 null
     */
    fun showLoadingDialog(activity: FragmentActivity, msg: String? = null) {
        // No fragment transaction is attempted on an activity that is finishing or destroyed; the
        // call simply returns.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val fm = activity.supportFragmentManager
        // Any fragment already under the loading tag makes this call a no-op, so the msg of a
        // repeated call is not applied to the existing dialog.
        if (fm.findFragmentByTag(TAG_LOADING_DIALOG) != null) {
            return
        }
        LoadingDialog.newInstance(msg).show(fm, TAG_LOADING_DIALOG)
    }

    /**
     * 隐藏加载对话框
     * @param activity FragmentActivity
     */
    fun dismissLoadingDialog(activity: FragmentActivity) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val fm = activity.supportFragmentManager
        // If no fragment has the tag, or that fragment is not a LoadingDialog, the call ends
        // without doing anything.
        val loadingDialog = fm.findFragmentByTag(TAG_LOADING_DIALOG) as? LoadingDialog
            ?: return
        // Allowing state loss lets the dismiss happen even after the activity has saved its
        // instance state.
        loadingDialog.dismissAllowingStateLoss()
    }

    //endregion
    /**
     * 判断是否已经显示过版本更新对话框（包括当前版本是否已展示过）
     * @param fm FragmentManager，用于判断更新相关对话框是否正在显示
     * @param version 当前更新版本号，用于判断该版本的非强制更新对话框是否已展示过
     * @return true 表示不需要显示对话框（可能正在显示或已展示过），false 表示可以显示新对话框
     */
    private fun isUpdateDialogShow(fm: FragmentManager, version: String = ""): Boolean {
        // 1. 判断更新相关对话框是否正在显示
        if (isAnyUpdateDialogVisible(fm)) {
            return true // 更新对话框正在显示，不需要重复显示
        }
        // 2. 判断当前版本是否已经展示过非强制更新对话框
        if (hasShownOptionUpdateDialogForVersion(version)) {
            // With an empty version this branch is never taken, because the stored-version lookup
            // returns false for empty input.
            return true // 当前版本已展示过，不需要再显示
        }
        return false // 可以显示新对话框
    }

    /**
     * 判断是否有更新相关对话框正在显示（强制更新 / 非强制更新 / 下载进度）
     */
    private fun isAnyUpdateDialogVisible(fm: FragmentManager): Boolean {
        // Matches on the tag of every fragment the manager holds, without checking isAdded or
        // visibility.
        return fm.fragments.any {
            it.tag in arrayOf(
                TAG_UPDATE_PROGRESS_DIALOG,
                TAG_FORCE_UPDATE_DIALOG,
                TAG_NOT_FORCE_UPDATE_DIALOG
            )
        }
    }

    /**
     * 判断当前版本的非强制更新对话框是否已经展示过
     * @param version 当前更新版本号
     * @return true 表示该版本已展示过，false 表示未展示或版本号为空
     */
    private fun hasShownOptionUpdateDialogForVersion(version: String): Boolean {
        // An empty version never counts as shown, so callers that pass no version always get the
        // dialog.
        if (version.isEmpty()) return false
        // A single stored value is read, so only the most recently skipped version is remembered.
        val shownVersion = HawkWrapper.get("shown_option_update_dialog_version", "")
        return shownVersion == version
    }
    /**
     * 记录当前版本的非强制更新对话框已展示过
     * @param version 当前更新版本号
     */

    private fun markOptionUpdateDialogShown(version: String) {
        // An empty version is not stored, which matches the lookup treating an empty version as
        // never shown.
        if (version.isEmpty()) return
        // This overwrites the previous value, so skipping a newer version forgets the older one.
        HawkWrapper.put("shown_option_update_dialog_version", version)
    }


}
