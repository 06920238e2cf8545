/*
 * Adapts PackageUpdateManager's update check to IVersionUpdateService and opens the progress
 * dialog when an update starts. checkIsNeedUpdate posts the checker's result to the UI thread
 * before invoking the caller's callback, so callers receive it on the main thread. It maps the
 * response action: 0 means latest, 1 means forced update and 2 means optional update. Any other
 * action, or an updateType outside 0 and 1, becomes ERROR with code 1104. startUpdate only shows
 * UpdateProgressFragment, which is where the download progress is then displayed.
 */
package com.quadavio.cloud.endfield.update

import androidx.appcompat.app.AppCompatActivity
import com.quadavio.cloud.core.di.IVersionUpdateService
import com.quadavio.cloud.core.model.VersionCheckResult
import com.quadavio.cloud.core.model.VersionUpdateAction
import com.quadavio.cloud.core.tools.ThreadUtil

/**
 * 版本更新服务实现
 * 实现IVersionUpdateService接口
 */
class VersionUpdateService : IVersionUpdateService {

    /**
     * The callback is invoked exactly once per checker response, always from the UI-thread post,
     * whichever branch is taken.
     */
    override fun checkIsNeedUpdate(callback: (VersionCheckResult) -> Unit) {
        PackageUpdateManager.checkUpdate(
            { code, response ->
                ThreadUtil.postToUiThread {
                    if (code == 0 && response != null) {
                        // The version is carried into every result except the unknown-action ERROR
                        // and the failed-check branch.
                        val version = response.version

                        when (response.action) {
                            0 -> callback(
                                VersionCheckResult(
                                    VersionUpdateAction.IS_LATEST_VERSION,
                                    0,
                                    version,
                                )
                            )

                            1 -> {
                                // Only updateType 0 or 1 is accepted. For example, action 1 with
                                // updateType 2 yields ERROR 1104 but still includes the version.
                                if (arrayOf(0, 1).contains(response.updateType)) {
                                    callback(
                                        VersionCheckResult(
                                            VersionUpdateAction.FORCE_UPDATE,
                                            0,
                                            version
                                        )
                                    )
                                } else {
                                    callback(
                                        VersionCheckResult(
                                            VersionUpdateAction.ERROR,
                                            1104,
                                            version,
                                        )
                                    )
                                }

                            }

                            // Same updateType check as action 1; the only difference is the
                            // NOT_FORCE_UPDATE result.
                            2 -> {
                                // 提示更新
                                if (arrayOf(0, 1).contains(response.updateType)) {
                                    callback(
                                        VersionCheckResult(
                                            VersionUpdateAction.NOT_FORCE_UPDATE,
                                            0,
                                            version
                                        )
                                    )
                                } else {
                                    callback(
                                        VersionCheckResult(
                                            VersionUpdateAction.ERROR,
                                            1104,
                                            version,
                                        )
                                    )
                                }

                            }

                            else -> callback(VersionCheckResult(VersionUpdateAction.ERROR, 1104))
                        }
                    } else {
                        // 检查更新失败
                        // The checker's code is passed through unchanged, so a null response with
                        // code 0 yields ERROR with code 0.
                        callback(VersionCheckResult(VersionUpdateAction.ERROR, code))
                    }
                }
            }
        )
    }

    override fun startUpdate(activity: AppCompatActivity) {
        // A new fragment is created on every call, so each call shows another instance under the
        // same tag.
        val updateFragment = UpdateProgressFragment()
        // show commits a fragment transaction, which throws IllegalStateException if the activity
        // has already saved its state.
        updateFragment.show(activity.supportFragmentManager, "UpdateProgressFragment")
    }
}
