/*
 * Handles the HTTP answer to one ping URL for plugin update tasks. It uses the shared
 * UpdateRequestService for the log tag, the retry counter, the backup URL and the
 * UpdateCheckCallback. Success parses the body as a JSON array of tasks. Failure either sends one
 * more request to the backup URL, with a new instance of this callback, or gives up. Every outcome
 * that ends the check resets the retry counter, so the next check starts at zero.
 */
package plugin.update.report;

import com.welink.http.HttpCallback;
import com.welink.http.HttpRequestFactory;
import com.welink.utils.WLCGGsonUtils;
import com.welink.utils.log.WLLog;
import com.welinkpaas.gamesdk.entity.PluginUpdateBean;

import java.util.List;

/**
 * Answer of the ping request to url. A failed primary request is retried once on the backup URL;
 * the tasks, or the last failure, go to the request's UpdateCheckCallback.
 */
public final class PingResponseCallback implements HttpCallback {
    private final UpdateRequestService service;
    private final String url;

    public PingResponseCallback(UpdateRequestService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public void onSuccess(String body) {
        // Reset before parsing, so a success after a retry clears the count even when the body
        // then fails to parse.
        service.retryPolicy.reset();
        List<PluginUpdateBean> tasks;
        try {
            // A malformed body throws from the parser and is handled like a null result.
            tasks = WLCGGsonUtils.parseArray(body, PluginUpdateBean.class);
        } catch (RuntimeException e) {
            WLLog.e(service.logTag, "parse ping response fail:" + e);
            tasks = null;
        }
        // An empty array is not an error here: it goes to onTasks, which then reports that no task
        // applies.
        if (tasks == null) {
            service.callback.onError("ping response is not a task list:" + url);
        } else {
            WLLog.i(service.logTag, "ping success," + tasks.size() + " tasks from " + url);
            service.callback.onTasks(tasks);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        WLLog.w(service.logTag, "ping fail,code=" + code + " " + message + " url=" + url);
        // With maxRetryCount 1, a failure of the primary URL moves the count from 0 to 1 and
        // retries on the backup. A failure of the backup then finds the count at 1 and takes the
        // else branch.
        if (service.retryPolicy.retry()) {
            WLLog.i(service.logTag, "start requestPluginVersionListInfo," + service.retryPolicy.getCurrentTryCount());
            HttpRequestFactory.INSTANCE.getDefaultTimeoutHttpRequest()
                    .get(service.backupPingUrl, new PingResponseCallback(service, service.backupPingUrl));
        } else {
            service.retryPolicy.reset();
            service.callback.onError("ping fail,code=" + code + " " + message);
        }
    }
}
