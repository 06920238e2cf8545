/*
 * Checks a plugin file already on the device and, if every check passes, hands it to
 * LocalUpdateTask to install, for both updates and rollbacks. update and rollback call applyUpdate
 * with the same arguments, differing only in isRollback. applyUpdate tests, in order, that the
 * file is readable, that the name read from the file equals the requested name, that the new
 * version is higher than the installed one (updates only), that the version read from the file
 * equals the requested version, and that free space is at least four times the file size. The
 * first failure reports its own negative code through PluginUpdateUtils.notifyFailure and stops;
 * otherwise the task runs in the background when called on the main thread, or inline otherwise.
 */
package plugin.update.local;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.PluginNameUtils;
import common.PluginVersionUtils;

import updater.PluginUpdateUtils;
import updater.PluginUpdater;

import com.welink.utils.WLCGAsyncTask;
import com.welink.utils.WLCGCommonUtils;
import com.welink.utils.WLCGConfigUtils;
import com.welink.utils.WLCGFileUtils;
import com.welink.utils.WLCGResUtils;
import com.welink.utils.WLCGTAGUtils;
import com.welink.utils.log.WLLog;
import com.welinkpaas.bridge.WLCGPluginInfo;
import com.welinkpaas.gamesdk.R;
import com.welinkpaas.gamesdk.entity.WLPluginUpdate;
import com.welinkpaas.gamesdk.listener.WLPluginUpdateListener;

import java.io.File;

/**
 * 本地整包更新
 * 包括整包更新整包回退
 */
public final class LocalWholePluginUpdater extends PluginUpdater {

    public LocalWholePluginUpdater() {
        // Sets the inherited logTag used by the verbose log lines in this class.
        logTag = WLCGTAGUtils.INSTANCE.buildPluginLogTAG("locWholeUpdate");
    }

    /**
     * Forward update: the requested version code must be strictly greater than the installed one.
     */
    @Override
    public final void update(Context context, WLCGPluginInfo pluginInfo, @NonNull WLPluginUpdate info, @Nullable WLPluginUpdateListener callback) {
        WLLog.v(logTag, "plugin update by [LocalWholePluginUpdater]");
        applyUpdate(context, pluginInfo, info, callback, false);
    }

    /**
     * Rollback skips the installed-version comparison, so an older file may be applied, but the
     * name, embedded version and free-space checks still run.
     */
    @Override
    public final void rollback(Context context, WLCGPluginInfo pluginInfo, @NonNull WLPluginUpdate info, @Nullable WLPluginUpdateListener callback) {
        WLLog.v(logTag, "plugin rollback by [LocalWholePluginUpdater]");
        applyUpdate(context, pluginInfo, info, callback, true);
    }

    /**
     * Every failing check calls notifyFailure exactly once and returns; once all checks pass, the
     * callback goes to LocalUpdateTask and this method reports nothing more.
     */
    public final void applyUpdate(@NonNull Context context, @NonNull WLCGPluginInfo pluginInfo, @NonNull WLPluginUpdate info, @Nullable WLPluginUpdateListener callback, boolean isRollback) {
        // Used only in the log line below; the branch that actually skips the version comparison
        // tests isRollback directly.
        boolean checkUpdateVersion = !isRollback;//回退的时候不需要版本号比对
        String errorMsg;
        int ret;
        long newVersionCode = info.getVersionCode();
        String newPluginName = info.getPluginName();
        File updatePluginFile = new File(info.getPluginPath());
        // File permissions are opened before the accessibility test, so that test runs on the
        // adjusted file.
        WLCGFileUtils.openFilePermission(updatePluginFile);
        //检查文件是否可用
        if (!WLCGFileUtils.isAccessableFile(updatePluginFile)) {
            ret = -3002;
            errorMsg = WLCGResUtils.INSTANCE.getString(R.string.wlplugin_pluginfile_not_accessable);
            PluginUpdateUtils.notifyFailure(info, pluginInfo, ret, errorMsg, callback);
            return;
        }
        String realPluginName;
        //检查插件名称是否一致
        try {
            // The name is read from the plugin file itself. A readable but different name gives
            // -3004, and any exception while reading it gives -3005. TextUtils.equals counts two
            // nulls as equal.
            realPluginName = PluginNameUtils.getPluginName(context, updatePluginFile);
            WLLog.i(PluginUpdateUtils.TAG, "update GamePlugin---->get updatePluginFile pluginName success：" + realPluginName);
            if (!TextUtils.equals(newPluginName, realPluginName)) {
                ret = -3004;
                errorMsg = WLCGResUtils.INSTANCE.getString(R.string.wlplugin_plugin_name_not_match);
                PluginUpdateUtils.notifyFailure(info, pluginInfo, ret, errorMsg, callback);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            WLLog.e(PluginUpdateUtils.TAG, "getPluginFile pluginName fail：" + WLCGCommonUtils.getStackFromException(e));
            ret = -3005;
            errorMsg = WLCGResUtils.INSTANCE.getString(R.string.wlplugin_is_not_wlcg_plugin);
            PluginUpdateUtils.notifyFailure(info, pluginInfo, ret, errorMsg, callback);
            return;
        }

        WLLog.i(PluginUpdateUtils.TAG, "will check version=" + checkUpdateVersion);
        //检查版本号
        if (!isRollback) {//回退的时候不需要版本号比对
            try {
                // Strict comparison: with version 12 installed, a request for 12 fails with -1022
                // and a request for 13 passes.
                if (newVersionCode <= pluginInfo.getPluginVersionCode()) {
                    ret = -1022;
                    errorMsg = WLCGResUtils.INSTANCE.getString(R.string.wlplugin_plugin_version_not_match2);
                    PluginUpdateUtils.notifyFailure(info, pluginInfo, ret, errorMsg, callback);
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                WLLog.e(PluginUpdateUtils.TAG, "version code check fail:" + WLCGCommonUtils.getStackFromException(e));
            }
        }
        //检查插件文件版本号和入参versionCode是否一致
        if (!TextUtils.equals(String.valueOf(newVersionCode), String.valueOf(PluginVersionUtils.getVersionCode(context, updatePluginFile)))) {
            ret = -1021;
            errorMsg = WLCGResUtils.INSTANCE.getString(R.string.wlplugin_plugin_version_not_match);
            PluginUpdateUtils.notifyFailure(info, pluginInfo, ret, errorMsg, callback);
        } else {//检查版本号结束
            // The file needs four times its size free on the volume that holds it: a 50 MB file
            // needs 200 MB available.
            long needSpace = updatePluginFile.length() * 4;
            long availableSpace = WLCGFileUtils.getAvailableSpace(updatePluginFile.getAbsolutePath());
            //检查磁盘空间
            if (needSpace > availableSpace) {
                ret = -3006;
                // The message gets both raw byte counts, unformatted.
                errorMsg = WLCGResUtils.INSTANCE.getString(R.string.wlplugin_available_space_not_enough, String.valueOf(needSpace), String.valueOf(availableSpace));
                PluginUpdateUtils.notifyFailure(info, pluginInfo, ret, errorMsg, callback);
                return;
            }

            // The caller's callback goes to the task.
            LocalUpdateTask localUpdateTask = new LocalUpdateTask(context, pluginInfo, info, callback);
            // On the main thread the task is posted through WLCGAsyncTask and this method returns
            // at once. On any other thread run() executes synchronously, so the method returns
            // only after the task has finished.
            if (WLCGConfigUtils.isMainThread()) {
                WLLog.v(logTag, "in main thread,will run in AsyncTask!");
                WLCGAsyncTask.run(localUpdateTask, 101);
            } else {
                WLLog.v(logTag, "not in main thread,will run in this thread!");
                localUpdateTask.run();
            }
        }
    }
}
