/*
 * Fetches a remote JSON config over HTTP and exposes its use-assets flag, which defaults to false.
 * init starts one background fetch, and getUseAssets returns the parsed value if one arrived or
 * else performs a blocking fetch on the calling thread. parseConfig is synchronized and is the
 * only writer of useAssets and fetched. Both fields are volatile, so readers on other threads see
 * its updates.
 */
package com.quadavio.download.contacts;

import com.quadavio.download.utils.LogHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HGRemoteConfig {
  private static final HGRemoteConfig s_Instance = new HGRemoteConfig();

  public static synchronized HGRemoteConfig getInstance() {
    return s_Instance;
  }

  private String getConfigUrl() {
    return "https://game-config.vendor.example/api/remote_config/APP_ID/prod-download/default/Android/download-remote-config";
  }

  /**
   * Stays false until a config is parsed, and also when the parsed config lacks the key.
   */
  private volatile boolean useAssets = false;
  private volatile boolean fetched = false;
  private volatile boolean syncInProgress = false;
  private final AtomicBoolean initCalled = new AtomicBoolean(false);

  /**
   * Each timeout is 5 seconds, and callTimeout bounds the whole call, so a sync fetch blocks for
   * about 5 seconds at most.
   */
  private final OkHttpClient httpClient = new OkHttpClient.Builder()
      .connectTimeout(5, TimeUnit.SECONDS)
      .readTimeout(5, TimeUnit.SECONDS)
      .callTimeout(5, TimeUnit.SECONDS)
      .build();

  public void init() {
    // compareAndSet makes repeated or concurrent init calls start at most one async fetch.
    if (!initCalled.compareAndSet(false, true)) return;
    fetchAsync();
  }

  private void fetchAsync() {
    Request request = new Request.Builder()
        .url(getConfigUrl())
        .get()
        .build();

    httpClient.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        LogHelper.Log(LogConst.ELOG, "HGRemoteConfig async fetch failed: " + e.getMessage());
      }

      @Override
      public void onResponse(Call call, Response response) {
        try {
          if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
              parseConfig(body.string(), false);
            }
          }
        } catch (Exception e) {
          LogHelper.Log(LogConst.ELOG, "HGRemoteConfig async parse failed: " + e.getMessage());
        } finally {
          response.close();
        }
      }
    });
  }

  // An async result is ignored while a sync fetch runs or once a config was parsed
  private synchronized void parseConfig(String json, boolean fromSync) {
    if (!fromSync && (syncInProgress || fetched)) return;
    try {
      // Malformed JSON is logged and leaves fetched false, so the next getUseAssets call fetches
      // synchronously again.
      useAssets = new JSONObject(json).optBoolean("use-assets", false);
      fetched = true;
      LogHelper.Log(LogConst.DLOG, "HGRemoteConfig parsed (sync=" + fromSync + "): use-assets=" + useAssets);
    } catch (Exception e) {
      LogHelper.Log(LogConst.ELOG, "HGRemoteConfig parse error: " + e.getMessage());
    }
  }

  private void fetchSync() {
    // Set before the request so that an async result arriving meanwhile is discarded. The finally
    // block resets it even when the fetch fails.
    syncInProgress = true;
    Request request = new Request.Builder()
        .url(getConfigUrl())
        .get()
        .build();

    Response response = null;
    try {
      response = httpClient.newCall(request).execute();
      if (response.isSuccessful()) {
        ResponseBody body = response.body();
        if (body != null) {
          parseConfig(body.string(), true);
        }
      }
    } catch (Exception e) {
      LogHelper.Log(LogConst.ELOG, "HGRemoteConfig sync fetch failed: " + e.getMessage());
    } finally {
      syncInProgress = false;
      if (response != null) {
        response.close();
      }
    }
  }

  /**
   * Until a parse succeeds, every call makes a new blocking request, so the caller can wait up to
   * the timeout. On failure the result stays false. Concurrent callers can each start their own
   * sync fetch.
   */
  public boolean getUseAssets() {
    if (fetched) return useAssets;
    fetchSync();
    return useAssets;
  }

}
