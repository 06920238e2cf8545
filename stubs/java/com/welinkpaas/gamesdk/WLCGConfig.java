// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
// No stream is decoded or rendered: a start reports the pipe-connected info and the first screen to
// the listener. No game runs behind it: data sent to the game is kept in SENT_TO_GAME and nothing
// comes back; the game's data comes only from a test (gameSends). What goes to the cloud is kept in SENT.
package com.welinkpaas.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welinkpaas.bridge.entity.StartGameEntity;
import com.welinkpaas.bridge.listener.InitCallBackListener;
import com.welinkpaas.bridge.listener.ResultCallBackListener;
import com.welinkpaas.bridge.listener.WLCGListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WLCGConfig {
    /** Info code the engine reports when the game's data pipe changes state. */
    private static final int PIPE_STATE_CHANGED = 6252;
    /** H.264. */
    private static final int MEDIA_CODEC_H264 = 1;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile String host;
    private static volatile String tenantKey;
    private static volatile WLCGListener listener;
    /** What the app sent to the game, each as "key data" (the data alone when sent without a key), for tests to read. */
    public static final java.util.List<String> SENT_TO_GAME = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** What else the app handed the engine for the cloud (start, input, reconnect, exit, sensor data), for tests to read. */
    public static final List<String> SENT = new CopyOnWriteArrayList<>();

    /** The running game's listener, through which a test reports what the cloud would (errors, rumble, game data). */
    public static WLCGListener listener() {
        return listener;
    }

    private WLCGConfig() {}

    public static void openDebug(boolean debug, int logLevel) {}

    public static void init(String host, Application app, String tenantKey, String params, InitCallBackListener callback) {
        WLCGConfig.host = host;
        WLCGConfig.tenantKey = tenantKey;
        CloudGameService.getInstance().setTenantKey(tenantKey);
        MAIN.post(callback::onInitSuccess);
    }

    public static void setGameScreenAdaptation(boolean adapt) {}

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static void openAutoReconnectServer(boolean open) {}

    public static void startGame(Activity activity, FrameLayout layout, StartGameEntity entity, WLCGListener l) {
        listener = l;
        SENT.add("start:" + entity.sdkMsg);
        if (entity.sdkMsg == null || entity.sdkMsg.isEmpty()) {
            MAIN.post(() -> l.startGameError(6100, "", "no game message"));
            return;
        }
        MAIN.post(() -> {
            if (listener != l) return;
            l.startGameInfo(PIPE_STATE_CHANGED, "{\"pipeState\":1}");
            l.startGameScreen();
        });
    }

    public static void exitGame() {
        SENT.add("exit");
        listener = null;
    }

    public static void onPause() {}

    public static void onResume() {}

    public static void reconnectServer() {
        WLCGListener l = listener;
        SENT.add("reconnect");
        if (l != null) MAIN.post(l::startGameScreen);
    }

    /** Kept for tests; no game answers. */
    public static void sendDataToGameWithKey(String key, byte[] data, int length) {
        SENT_TO_GAME.add(key + " " + new String(data, 0, length, StandardCharsets.UTF_8));
    }

    public static void sendDataToGame(byte[] data, int length) {
        SENT_TO_GAME.add(new String(data, 0, length, StandardCharsets.UTF_8));
    }

    /** Test switch: the running game sends [data] under [key] to the app. */
    public static void gameSends(String key, String data) {
        WLCGListener l = listener;
        if (l != null) MAIN.post(() -> l.onGameDataWithKey(key, data.getBytes(StandardCharsets.UTF_8)));
    }

    /** Sensor data streams to the game only; nothing comes back. */
    public static void sendHighFqDataToGame(String key, byte[] data, int length) {
        SENT.add("highFq:" + key);
    }

    public static void sendStrToClipboard(String content) {}

    /** Asks the tenant's host for the nodes of the tenant the engine was initialised with. */
    public static void getNodeList(ResultCallBackListener callback) {
        if (host == null || tenantKey == null) {
            MAIN.post(() -> callback.error(-1, "not initialised"));
            return;
        }
        new Thread(() -> {
            try {
                URL url = new URL(host + "/wlcg/node_list?tenantKey=" + URLEncoder.encode(tenantKey, "UTF-8"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                int code = conn.getResponseCode();
                if (code != 200) {
                    MAIN.post(() -> callback.error(code, "node list failed"));
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    in.transferTo(out);
                }
                String body = out.toString(StandardCharsets.UTF_8.name());
                MAIN.post(() -> callback.success(body));
            } catch (Exception e) {
                MAIN.post(() -> callback.error(-1, String.valueOf(e.getMessage())));
            }
        }, "wlcg-nodes").start();
    }

    public static String getBizData() {
        return "{\"tenantKey\":\"" + (tenantKey == null ? "" : tenantKey) + "\",\"sdkVersion\":\"" + getSDKVersion() + "\"}";
    }

    public static int getMediaCodecType() {
        return MEDIA_CODEC_H264;
    }

    public static void openEnhance(int enhance, int colorEnhanceLevel) {}

    public static void setBitrateRange(int min, int max) {}

    public static void setGameResolution(int width, int height) {}

    public static void setFps(int value) {}

    public static void openVibration(boolean open) {}

    public static void keepAliveForGame() {}

    public static void onKeyBoardEvent(int keyCode, int action) {
        SENT.add("keyboard:" + keyCode + ":" + action);
    }

    public static void defaultOnKeyDown(int keyCode, KeyEvent event) {
        SENT.add("keyDown:" + keyCode);
    }

    public static void defaultOnKeyUp(int keyCode, KeyEvent event) {
        SENT.add("keyUp:" + keyCode);
    }

    public static void defaultOnGenericMotionEvent(MotionEvent event) {
        SENT.add("motion:" + (event == null ? -1 : event.getActionMasked()));
    }
}
