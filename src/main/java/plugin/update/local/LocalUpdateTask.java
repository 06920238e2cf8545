/*
 * Installs a plugin file that has already been checked, as a Runnable the caller schedules. The
 * source path comes from the update info and the target path from the installed plugin's info. The
 * new file is copied into a sibling temp file and then renamed over the target in one atomic step.
 * Any I/O failure goes to PluginUpdateUtils.notifyFailure. On success the shared plugin info gets
 * the new version code, so later readers of that object see it.
 */
package plugin.update.local;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import updater.PluginUpdateUtils;

import com.welink.utils.WLCGTAGUtils;
import com.welink.utils.log.WLLog;
import com.welinkpaas.bridge.WLCGPluginInfo;
import com.welinkpaas.gamesdk.entity.WLPluginUpdate;
import com.welinkpaas.gamesdk.entity.WLPluginUpdateResult;
import com.welinkpaas.gamesdk.listener.WLPluginUpdateListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 本地整包安装
 * Runs after LocalWholePluginUpdater's checks: copies the checked plugin file over the installed
 * plugin file (through a temporary file, so a failed copy leaves the installed one whole), then
 * reports 210 to the listener. Update and rollback install the same way.
 */
public final class LocalUpdateTask implements Runnable {
    /** Result code of an installed local update or rollback. */
    public static final int RESULT_INSTALLED = 210;

    private final String logTag = WLCGTAGUtils.INSTANCE.buildPluginLogTAG("localUpdateTask");
    private final Context context;
    private final WLCGPluginInfo pluginInfo;
    private final WLPluginUpdate info;
    @Nullable
    private final WLPluginUpdateListener callback;

    public LocalUpdateTask(@NonNull Context context, @NonNull WLCGPluginInfo pluginInfo, @NonNull WLPluginUpdate info, @Nullable WLPluginUpdateListener callback) {
        this.context = context;
        this.pluginInfo = pluginInfo;
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Captured before installing, because setPluginVersionCode below overwrites the code and
        // the result must report which version the update came from.
        String fromVersionName = pluginInfo.getPluginVersion();
        String fromVersionCode = String.valueOf(pluginInfo.getPluginVersionCode());
        File source = new File(info.getPluginPath());
        File target = new File(pluginInfo.getPluginPath());
        // The temp file sits beside the target, which keeps the final move inside one directory
        // and one file system, as ATOMIC_MOVE requires.
        File temp = new File(target.getAbsolutePath() + ".tmp");
        try {
            File dir = target.getAbsoluteFile().getParentFile();
            // A missing parent is created. A parent that exists but is not a directory, or a
            // failed mkdirs, turns into the failure path below.
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // REPLACE_EXISTING overwrites a temp file that an earlier failed run may have left
            // behind.
            Files.copy(source.toPath(), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // The delete result is ignored. The installed file is untouched here, since the move
            // either did not run or did not complete.
            temp.delete();
            // The message names the source path and the exception text. The listener, which may be
            // null, is handed on as it is.
            PluginUpdateUtils.notifyFailure(info, pluginInfo, -3002, "install " + source + " failed:" + e, callback);
            return;
        }
        // The long version code is narrowed to int, so a value beyond the int range would wrap.
        pluginInfo.setPluginVersionCode((int) info.getVersionCode());
        WLLog.i(logTag, "plugin " + info.getPluginName() + " installed, versionCode " + fromVersionCode + " -> " + info.getVersionCode());
        // With no listener the install still counts as done; only the report is skipped.
        if (callback != null) {
            WLPluginUpdateResult result = new WLPluginUpdateResult(info.getPluginName(), RESULT_INSTALLED);
            result.fromVersionName = fromVersionName;
            result.fromVersionCode = fromVersionCode;
            callback.onUpdateResult(result);
        }
    }
}
