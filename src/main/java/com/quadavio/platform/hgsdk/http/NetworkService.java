/*
 * Sends JSON POST and plain GET requests through one shared OkHttp client, stamping each with
 * device, package, event-log and plugin headers built by getRequestBuilder. Each verb has a
 * Handler variant and a callback variant. The Handler variant enqueues the call and reports back
 * as an android.os.Message. The callback variant executes synchronously on the caller's thread and
 * reports through Success or Failed. Both map transport exceptions to SDKConst.SDKCode values. The
 * Handler variants also record the HTTP status and the body's msg and status fields as API
 * properties in EventLogManager. cancel stops every queued and running call on the shared client,
 * whatever method started it.
 */
package com.quadavio.platform.hgsdk.http;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.base.IHGThirdPlugin;
import com.quadavio.platform.hgsdk.base.ThirdPluginFactory;
import com.quadavio.platform.hgsdk.callback.HGSDKNetworkRequestCallback;
import com.quadavio.platform.hgsdk.config.HGSDKClientConfigV2;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.DevicesUtils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.StreamResetException;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkService {
    private static String TAG = "NetworkService";
    /**
     * Header names shared by the log line and the add calls in addEventLogPresetHeaders, so the
     * logged name always matches the header actually sent.
     */
    private static final String HEADER_EVENT_DEVICE_ID = "X-EventDeviceId";
    private static final String HEADER_SHUMEI_ID = "X-ShumeiId";
    /**
     * Content type for POST bodies; it carries no charset, so OkHttp 3's RequestBody.create
     * encodes the string as UTF-8 and appends charset=utf-8 itself.
     */
    private static MediaType JSON = MediaType.parse("application/json");
    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static volatile NetworkService s_instance = new NetworkService();
    /**
     * Shared by every request method and by cancel. Connect, write and read each time out after 10
     * seconds, so a synchronous Get or Post can block about that long per phase before failing.
     * retryOnConnectionFailure lets OkHttp retry some connection failures itself before any error
     * reaches the code below.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).connectTimeout(10L, TimeUnit.SECONDS)
            .addInterceptor(new HttpLoggingInterceptor(new HttpLogger())).retryOnConnectionFailure(true).build();
    /**
     * Used only when init builds a replacement client; the client assigned at class load has its
     * own interceptor instance.
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());

    private void log(String message) {
        ULog.i(TAG, message);
    }

    private void error(String message, Throwable t) {
        ULog.e(TAG, message, t);
    }

    public static NetworkService getInstance(){
        return s_instance;
    }

    /**
     * Builds a client only when the shared field is null, with the same timeouts and retry setting
     * as the one assigned at class load. When a client is already present the call does nothing,
     * so calling it repeatedly is harmless.
     */
    public void init() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).connectTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor).retryOnConnectionFailure(true).build();
        }
    }

    /**
     * Returns a builder with the URL and common headers but no method, so Post adds a body and Get
     * calls get(). addHeader appends rather than replaces, so a plugin header with the same name
     * as a fixed one is sent twice. Values pass through encodeWithUTF8, which turns non-ASCII text
     * into %XX escapes that OkHttp accepts in header values.
     */
    private Request.Builder getRequestBuilder(String url){
        Request.Builder builder = new Request.Builder().url(url)
                .addHeader("X-Captcha-Version",encodeWithUTF8("4.0"))
                .addHeader("X-DeviceModel",encodeWithUTF8(Build.MODEL))
                .addHeader("X-DeviceType",encodeWithUTF8("1"))
                .addHeader("X-OSVer",encodeWithUTF8(Build.VERSION.RELEASE))
                .addHeader("X-DeviceId",DevicesUtils.getInstance().getMd5DeviceIdForCache());

        // Guarded because encodeWithUTF8 cannot take a null value.
        if (HGSDKClientConfigV2.INSTANCE.getPackageName() != null) {
            builder.addHeader("X-PackName", encodeWithUTF8(HGSDKClientConfigV2.INSTANCE.getPackageName()));
        }
        // Event-log headers go after the device headers and before X-AppCode, each skipped when
        // its value is empty.
        addEventLogPresetHeaders(builder);
        addHeaderIfNotEmpty(builder, "X-AppCode", SDKConfig.getInstance().getAppCode());

        // Plugin headers come last and are skipped entirely when no plugin is cached; their values
        // are encoded but their names are used as given.
        IHGThirdPlugin thirdPlugin = ThirdPluginFactory.getCacheThirdPlugin();
        if (thirdPlugin != null) {
            Map<String,String> pluginHeaders = thirdPlugin.getPluginHeaders();
            for (Map.Entry<String, String> stringStringEntry : pluginHeaders.entrySet()) {
                builder.addHeader(stringStringEntry.getKey(),encodeWithUTF8(stringStringEntry.getValue()));
            }
        }
        return builder;
    }

    /**
     * URL-encodes with UTF-8. For example, a model "Pixel 7" becomes "Pixel+7", while a release
     * "4.0" stays "4.0" because dots are left alone. UTF-8 is a charset every Java platform must
     * support, so the fallback that returns the raw value is not expected to run.
     */
    private String encodeWithUTF8(String param){
        try {
            return URLEncoder.encode(param,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            ULog.e("NetworkService requestHeaderParams encode",e);
            return param;
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so no header with a blank value is sent.
     */
    private void addHeaderIfNotEmpty(Request.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.addHeader(key, encodeWithUTF8(value));
        }
    }

    /**
     * Reads the two cached identifiers when the request is built, so a request built before they
     * are cached goes out without them. RequestHeaderReadyGate.Dependency.EVENT_DEVICE_ID checks
     * the same cached device id. The log line records only whether each header is added, never its
     * value.
     */
    private void addEventLogPresetHeaders(Request.Builder builder) {
        EventLogManager eventLogManager = EventLogManager.getInstance();
        String eventDeviceId = eventLogManager.getCachedEventDeviceId();
        String shumeiId = eventLogManager.getCachedShumeiId();
        log("addEventLogPresetHeaders: "
                + HEADER_EVENT_DEVICE_ID + " "
                + (TextUtils.isEmpty(eventDeviceId) ? "skip(empty)" : "add")
                + ", "
                + HEADER_SHUMEI_ID + " "
                + (TextUtils.isEmpty(shumeiId) ? "skip(empty)" : "add"));
        addHeaderIfNotEmpty(builder, HEADER_EVENT_DEVICE_ID, eventDeviceId);
        addHeaderIfNotEmpty(builder, HEADER_SHUMEI_ID, shumeiId);
    }

    /**
     * Builds a JSON POST and enqueues it, returning at once. Results arrive on an OkHttp worker
     * thread and are forwarded as a Message to handler, whose Looper decides which thread
     * processes them.
     */
    public void Post(JSONObject requestJSONObject, final String url, final Handler handler){
        OkHttpClient okHttpClientPost = okHttpClient;
        RequestBody requestBody = RequestBody.create(JSON, requestJSONObject.toString());
        Request.Builder builder = getRequestBuilder(url);
        Request request = builder.post(requestBody).build();
        okHttpClientPost.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers failures before any response. what is REQUEST_NETWORK_ERROR and obj is
                // the SDK code as a String. Check order matters: SocketTimeoutException is an
                // InterruptedIOException and ConnectException is a SocketException, so testing the
                // broader type first would hide the narrower code. Any unlisted IOException yields
                // "1".
                android.os.Message msg = new android.os.Message();
                msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                if(e instanceof SocketTimeoutException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.TIME_OUT);
                } else if(e instanceof SSLHandshakeException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_ERROR);
                } else if(e instanceof UnknownHostException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.NETWORK_ERROR);
                } else if(e instanceof EOFException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.EOF_ERROR);
                } else if (e instanceof ProtocolException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.PROTOCOL_ERROR);
                } else if (e instanceof ConnectException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECT_ERROR);
                } else if (e instanceof SSLPeerUnverifiedException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_PEER_UNVERIFIED_ERROR);
                } else if (e instanceof SocketException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.SOCKET_ERROR);
                }  else if (e instanceof FileNotFoundException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.FILE_NOT_FOUND_ERROR);
                } else if (e instanceof ConnectionShutdownException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECTION_SHUTDOWN_ERROR);
                } else if (e instanceof StreamResetException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.STREAM_RESET_ERROR);
                } else if (e instanceof InterruptedIOException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.INTERRUPTED_IO_ERROR);
                } else{
                    msg.obj = String.valueOf(1);
                }
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) {
                try{
                    android.os.Message msg = new android.os.Message();
                    // The HTTP status is recorded even when the body is missing or cannot be read.
                    EventLogManager.getInstance().putApiProperty("hg_s_code", response.code());
                    if(response.body()!=null){
                        // string() reads the whole body into memory and closes it. An IOException
                        // while reading lands in the catch blocks below, which report it the same
                        // way as onFailure.
                        String responseString = response.body().string();
                        // Best-effort extraction for event logging: a non-JSON body is ignored,
                        // and optString gives "" for an absent field.
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            EventLogManager.getInstance().putApiProperty("hg_s_msg", jsonObject.optString("msg"));
                            EventLogManager.getInstance().putApiProperty("hg_s_status", jsonObject.optString("status"));
                        } catch (Throwable ignored) { }

                        // what is 0 for any 2xx status and otherwise the status itself, so a 404
                        // gives what = 404 while the error body is still passed on.
                        if (response.isSuccessful()) {
                            msg.what = 0;
                        } else {
                            msg.what = response.code();
                        }
                        try{
                            // obj becomes a JSON string {"url": <request url>, "body": <raw body>}
                            // so the receiver knows which request produced it. If building it
                            // fails, what and obj both become 1, with obj an Integer.
                            JSONObject result = new JSONObject();
                            result.put("url", url);
                            result.put("body", responseString);
                            msg.obj = result.toString();
                        } catch (JSONException e){
                            e.printStackTrace();
                            msg.what = 1;
                            msg.obj = 1;
                        }
                    }
                    else {
                        // With no body, obj is the status code as an Integer rather than a String,
                        // so receivers must check its type.
                        msg.what = 1;
                        msg.obj = response.code();
                    }
                    handler.sendMessage(msg);
                }catch (SSLHandshakeException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_ERROR);
                    handler.sendMessage(msg);
                }catch (SocketTimeoutException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.TIME_OUT);
                    handler.sendMessage(msg);
                }catch (UnknownHostException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.NETWORK_ERROR);
                    handler.sendMessage(msg);
                }catch (EOFException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.EOF_ERROR);
                    handler.sendMessage(msg);
                }catch (ProtocolException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.PROTOCOL_ERROR);
                    handler.sendMessage(msg);
                }catch (ConnectException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECT_ERROR);
                    handler.sendMessage(msg);
                }catch (SSLPeerUnverifiedException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_PEER_UNVERIFIED_ERROR);
                    handler.sendMessage(msg);
                }catch (SocketException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.SOCKET_ERROR);
                    handler.sendMessage(msg);
                }catch (FileNotFoundException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.FILE_NOT_FOUND_ERROR);
                    handler.sendMessage(msg);
                }catch (ConnectionShutdownException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECTION_SHUTDOWN_ERROR);
                    handler.sendMessage(msg);
                }catch (StreamResetException e){
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.STREAM_RESET_ERROR);
                    handler.sendMessage(msg);
                }catch (InterruptedIOException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.INTERRUPTED_IO_ERROR);
                    handler.sendMessage(msg);
                }catch (IOException e) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(1);
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Synchronous counterpart of the Handler-based Post: it blocks the caller until a response or
     * timeout. It must not run on the main thread, where Android rejects network access.
     * Exceptions from building or executing the request, or from reading the body, become Failed
     * codes.
     */
    public void Post(JSONObject requestJSONObject, final String url, final HGSDKNetworkRequestCallback callback){
        OkHttpClient okHttpClientPost = okHttpClient;
        Response response = null;
        try{
            RequestBody requestBody = RequestBody.create(JSON, requestJSONObject.toString());
            Request.Builder builder = getRequestBuilder(url);
            Request request = builder.post(requestBody).build();
            response = okHttpClientPost.newCall(request).execute();
            // Failed(200) means a 2xx status with no body object, not an HTTP error. Non-2xx
            // responses are closed first and then report their status, so a 500 reply calls
            // Failed(500); code() stays readable after close().
            if (response.isSuccessful()) {
                if(response.body()!=null){
                    callback.Success(response.body().string());
                }else {
                    callback.Failed(200);
                }
            } else {
                response.close();
                callback.Failed(response.code());
            }
        } catch(SSLHandshakeException e){
            callback.Failed(SDKConst.SDKCode.SSL_ERROR);
        } catch(SocketTimeoutException e){
            callback.Failed(SDKConst.SDKCode.TIME_OUT);
        } catch(UnknownHostException e){
            callback.Failed(SDKConst.SDKCode.NETWORK_ERROR);
        } catch(EOFException e){
            callback.Failed(SDKConst.SDKCode.EOF_ERROR);
        } catch (ProtocolException e){
            callback.Failed(SDKConst.SDKCode.PROTOCOL_ERROR);
        } catch (ConnectException e){
            callback.Failed(SDKConst.SDKCode.CONNECT_ERROR);
        } catch (SSLPeerUnverifiedException e){
            callback.Failed(SDKConst.SDKCode.SSL_PEER_UNVERIFIED_ERROR);
        } catch (SocketException e){
            callback.Failed(SDKConst.SDKCode.SOCKET_ERROR);
        } catch (FileNotFoundException e){
            callback.Failed(SDKConst.SDKCode.FILE_NOT_FOUND_ERROR);
        } catch (ConnectionShutdownException e){
            callback.Failed(SDKConst.SDKCode.CONNECTION_SHUTDOWN_ERROR);
        } catch (StreamResetException e){
            callback.Failed(SDKConst.SDKCode.STREAM_RESET_ERROR);
        } catch (InterruptedIOException e){
            callback.Failed(SDKConst.SDKCode.INTERRUPTED_IO_ERROR);
        } catch (IOException e){
            error("okHttpClientPost.newCall(request).execute() IOException", e);
            callback.Failed(1);
        }
    }

    /**
     * Same flow and code mapping as the synchronous Post, but with a GET and no body; the
     * IOException fallback reports 1 without logging.
     */
    public void Get(String url, HGSDKNetworkRequestCallback callback) {
        OkHttpClient okHttpClientGet = okHttpClient;
        Response response;
        try{
            Request.Builder builder = getRequestBuilder(url);
            Request request = builder.get().build();
            response = okHttpClientGet.newCall(request).execute();
            if (response.isSuccessful()) {
                if(response.body()!=null){
                    callback.Success(response.body().string());
                }else {
                    callback.Failed(200);
                }
            } else {
                response.close();
                callback.Failed(response.code());
            }
        }  catch(SSLHandshakeException e){
            callback.Failed(SDKConst.SDKCode.SSL_ERROR);
        } catch(SocketTimeoutException e){
            callback.Failed(SDKConst.SDKCode.TIME_OUT);
        } catch(UnknownHostException e){
            callback.Failed(SDKConst.SDKCode.NETWORK_ERROR);
        } catch(EOFException e){
            callback.Failed(SDKConst.SDKCode.EOF_ERROR);
        } catch (ProtocolException e){
            callback.Failed(SDKConst.SDKCode.PROTOCOL_ERROR);
        } catch (ConnectException e){
            callback.Failed(SDKConst.SDKCode.CONNECT_ERROR);
        } catch (SSLPeerUnverifiedException e){
            callback.Failed(SDKConst.SDKCode.SSL_PEER_UNVERIFIED_ERROR);
        } catch (SocketException e){
            callback.Failed(SDKConst.SDKCode.SOCKET_ERROR);
        } catch (FileNotFoundException e){
            callback.Failed(SDKConst.SDKCode.FILE_NOT_FOUND_ERROR);
        } catch (ConnectionShutdownException e){
            callback.Failed(SDKConst.SDKCode.CONNECTION_SHUTDOWN_ERROR);
        } catch (StreamResetException e){
            callback.Failed(SDKConst.SDKCode.STREAM_RESET_ERROR);
        } catch (InterruptedIOException e){
            callback.Failed(SDKConst.SDKCode.INTERRUPTED_IO_ERROR);
        } catch (IOException e){
            callback.Failed(1);
        }
    }

    /**
     * Asynchronous GET. Failure and error mapping match the Handler-based Post, but on a response
     * obj carries the raw body string instead of the url/body JSON wrapper, so the two variants
     * need different message parsing.
     */
    public void Get(String url, final Handler handler) {
        Request.Builder builder = getRequestBuilder(url);
        Request request = builder.get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Same exception-to-code mapping and check order as Post's onFailure; unlisted
                // types give "1".
                android.os.Message msg = new android.os.Message();
                msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                if(e instanceof SocketTimeoutException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.TIME_OUT);
                } else if(e instanceof SSLHandshakeException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_ERROR);
                } else if(e instanceof UnknownHostException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.NETWORK_ERROR);
                } else if(e instanceof EOFException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.EOF_ERROR);
                } else if (e instanceof ProtocolException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.PROTOCOL_ERROR);
                } else if (e instanceof ConnectException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECT_ERROR);
                } else if (e instanceof SSLPeerUnverifiedException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_PEER_UNVERIFIED_ERROR);
                } else if (e instanceof SocketException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.SOCKET_ERROR);
                }  else if (e instanceof FileNotFoundException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.FILE_NOT_FOUND_ERROR);
                } else if (e instanceof ConnectionShutdownException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECTION_SHUTDOWN_ERROR);
                } else if (e instanceof StreamResetException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.STREAM_RESET_ERROR);
                } else if (e instanceof InterruptedIOException){
                    msg.obj = String.valueOf(SDKConst.SDKCode.INTERRUPTED_IO_ERROR);
                } else{
                    msg.obj = String.valueOf(1);
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try{
                    android.os.Message msg = new android.os.Message();
                    // Records the status and, when the body parses as JSON, its msg and status
                    // fields before the message is built.
                    EventLogManager.getInstance().putApiProperty("hg_s_code", response.code());
                    if(response.body()!=null){
                        String responseString = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            EventLogManager.getInstance().putApiProperty("hg_s_msg", jsonObject.optString("msg"));
                            EventLogManager.getInstance().putApiProperty("hg_s_status", jsonObject.optString("status"));
                        } catch (Throwable ignored) { }

                        if (response.isSuccessful()) {
                            msg.what = 0;
                        } else {
                            msg.what = response.code();
                        }
                        // Raw body as obj, paired with what 0 for 2xx or the HTTP status
                        // otherwise; with no body, what is 1 and obj is the Integer status.
                        msg.obj = responseString;
                    }
                    else {
                        msg.what = 1;
                        msg.obj = response.code();
                    }
                    handler.sendMessage(msg);
                }catch (SSLHandshakeException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_ERROR);
                    handler.sendMessage(msg);
                }catch (SocketTimeoutException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.TIME_OUT);
                    handler.sendMessage(msg);
                }catch (UnknownHostException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.NETWORK_ERROR);
                    handler.sendMessage(msg);
                }catch (EOFException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.EOF_ERROR);
                    handler.sendMessage(msg);
                }catch (ProtocolException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.PROTOCOL_ERROR);
                    handler.sendMessage(msg);
                }catch (ConnectException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECT_ERROR);
                    handler.sendMessage(msg);
                }catch (SSLPeerUnverifiedException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_PEER_UNVERIFIED_ERROR);
                    handler.sendMessage(msg);
                }catch (SocketException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.SOCKET_ERROR);
                    handler.sendMessage(msg);
                }catch (FileNotFoundException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.FILE_NOT_FOUND_ERROR);
                    handler.sendMessage(msg);
                }catch (ConnectionShutdownException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECTION_SHUTDOWN_ERROR);
                    handler.sendMessage(msg);
                }catch (StreamResetException e){
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.STREAM_RESET_ERROR);
                    handler.sendMessage(msg);
                }catch (InterruptedIOException e){
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.INTERRUPTED_IO_ERROR);
                    handler.sendMessage(msg);
                }catch (IOException e) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(1);
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Affects every request from every caller, since all methods share one static client. Enqueued
     * calls then report through onFailure, and synchronous calls throw an IOException into their
     * catch chain.
     */
    public void cancel() {
        if(okHttpClient!=null){
            List<Call> queueList = okHttpClient.dispatcher().queuedCalls();
            for(Call call : queueList){
                call.cancel();
            }
            List<Call> runList = okHttpClient.dispatcher().runningCalls();
            for(Call call : runList){
                call.cancel();
            }
        }
    }
}
