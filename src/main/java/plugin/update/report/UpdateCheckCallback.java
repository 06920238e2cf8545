/*
 * Turns the ping answer of one check into exactly one CheckResultCallback call, using
 * UpdateChecker to test tasks and to report progress and failures. onTasks scans in list order and
 * stops at the first applicable task. Otherwise it records the reason in checker.lastError before
 * reporting, and onError does the same for a failed or unreadable request. Only the found case
 * passes the plugin info on; failures pass null for both the task and the plugin.
 */
package plugin.update.report;

import android.content.Context;

import androidx.annotation.NonNull;

import com.welink.utils.log.WLLog;
import com.welinkpaas.bridge.WLCGPluginInfo;
import com.welinkpaas.gamesdk.entity.PluginUpdateBean;

import java.util.List;

/**
 * Takes the ping answer of one update check: the first task UpdateChecker finds applicable is
 * the result; no applicable task is reported as a skip (225), a failed request as an error (221).
 */
public final class UpdateCheckCallback {
    private final UpdateChecker checker;
    private final CheckResultCallback callback;
    private final Context context;
    private final WLCGPluginInfo pluginInfo;

    public UpdateCheckCallback(UpdateChecker checker, CheckResultCallback callback, Context context, WLCGPluginInfo pluginInfo) {
        this.checker = checker;
        this.callback = callback;
        this.context = context;
        this.pluginInfo = pluginInfo;
    }

    public void onTasks(@NonNull List<PluginUpdateBean> tasks) {
        // List order decides which task wins when several apply.
        for (PluginUpdateBean task : tasks) {
            if (checker.isTaskApplicable(task)) {
                WLLog.i(checker.logTag, "found update task " + task.id);
                checker.reportProgress("找到更新任务" + task.id);
                callback.onCheckResult(CheckResultCallback.RESULT_UPDATE_FOUND, task, pluginInfo, null);
                return;
            }
        }
        // An empty list also ends here, with the message "no applicable update task in 0".
        checker.lastError = "no applicable update task in " + tasks.size();
        // Differs from onError only in the first flag, which is false here and true for request
        // errors.
        checker.reportFailure(context, pluginInfo, checker.lastError, false, true);
        callback.onCheckResult(0, null, null, checker.lastError);
    }

    public void onError(@NonNull String error) {
        checker.lastError = error;
        checker.reportFailure(context, pluginInfo, error, true, true);
        callback.onCheckResult(0, null, null, error);
    }
}
