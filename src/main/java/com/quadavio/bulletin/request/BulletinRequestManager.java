/*
 * Singleton that sends bulletin info requests to one BulletinRequester per type, keeps the latest
 * response for each type, and holds requests back while a bulletin popup is showing. Callers
 * report the popup through notifyBulletinOpen and notifyBulletinClose. On close, the queued
 * requests are sent again as active requests. Responses come back through onBulletinInfoResponse,
 * which stores them and hands the type to BulletinRedDotManager to update red dots and decide on a
 * popup. The shown type, the pending queue and the response cache are guarded by the instance
 * lock.
 */
package com.quadavio.bulletin.request;

import com.quadavio.bulletin.BulletinRedDotManager;
import com.quadavio.bulletin.bean.BulletinInfoResponse;
import com.quadavio.bulletin.utils.ThreadUtils;
import com.quadavio.webviewcore.log.ULog;

import java.util.ArrayList;
import java.util.HashMap;

public class BulletinRequestManager {

    private static class SingletonHolder {
        private static final BulletinRequestManager INSTANCE = new BulletinRequestManager();
    }

    public static BulletinRequestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 每个 type 一个请求器
    private HashMap<Integer, BulletinRequester> requesterMap = new HashMap<>();

    // 被缓存的 response 列表
    private HashMap<Integer, BulletinInfoResponse> responseMap = new HashMap<>();

    // 当前正在显示的 type，-1 表示没有
    private int currShowType = -1;

    // 当前 webview 弹窗关闭后待执行的请求任务，Map<type, BulletinRedDotRequest>
    private HashMap<Integer, BulletinRedDotRequest> pendingRequestTypeList = new HashMap<>();


    public static class BulletinRedDotRequest {

        public BulletinRedDotRequest(int type, RequestSource source) {
            this.type = type;
            this.source = source;
            this.startRequestTime = System.currentTimeMillis();
        }

        public int type;
        public RequestSource source;
        public long startRequestTime;
    }

    // 请求来源
    public enum RequestSource {
        PUSH_REQUEST,
        ACTIVE_REQUEST,
    }

    /**
     * A request made while a popup is open is queued and goes no further here. Otherwise the
     * requester for its type is looked up or created inside the posted task, so in this class
     * requesterMap is only touched on the ThreadUtils worker thread.
     */
    public void requestBulletinInfo(BulletinRedDotRequest request) {

        if (checkBulletinOpen(request)) {
            return;
        }

        ThreadUtils.postOnAsync(()-> {
            boolean isPushRequest = (request.source == RequestSource.PUSH_REQUEST);
            if (requesterMap.containsKey(request.type)) {
                requesterMap.get(request.type).tryStartRequestTask(request, isPushRequest);
            } else {
                BulletinRequester requester = new BulletinRequester(request.type, this::onBulletinInfoResponse);
                requester.tryStartRequestTask(request, isPushRequest);
                requesterMap.put(request.type, requester);
            }
        });

    }

    /**
     * Returns true when the request was queued instead of run. Only the first request per type is
     * kept while a popup is open; later ones for the same type are dropped, so the earliest
     * startRequestTime survives.
     */
    public synchronized boolean checkBulletinOpen(BulletinRedDotRequest request) {
        // 活动弹窗正在弹出，直接取消 requestRedDotAndPopup 任务，并且将该请求加入队列
        // 直到 webview 弹窗关闭，才再次执行
        if (currShowType >= 0) {
            ULog.i("type " + currShowType + " bulletin is opening, request when close");
            if (!pendingRequestTypeList.containsKey(request.type)) {
                pendingRequestTypeList.put(request.type, request);
            }
            return true;
        }
        return false;
    }

    public void onBulletinInfoResponse(BulletinInfoResponse response) {

        synchronized (this) {
            // A newer response for a type replaces the stored one.
            responseMap.put(response.type, response);
        }

        // 更新本地红点信息，并决定是否弹窗
        BulletinRedDotManager.updateLocalRedDotCacheWhenRequest(response.type);
        BulletinRedDotManager.checkShowRedDotAndPopup(response.type);
    }


    /**
     * Never returns null: an unknown type gets an empty placeholder with an empty onlineList. The
     * placeholder is stored, so a later server response for that type overwrites it.
     */
    public synchronized BulletinInfoResponse getRecentOnlineBulletinInfo(int type) {
        BulletinInfoResponse response = responseMap.get(type);
        if (response == null) {
            response = new BulletinInfoResponse();
            response.type = type;
            response.onlineList = new ArrayList<>();
            responseMap.put(type, response);
        }
        return response;
    }

    public synchronized void notifyBulletinOpen(int type) {
        currShowType = type;
    }

    /**
     * Queued requests are resent only after currShowType is reset to -1. If the order were
     * reversed, checkBulletinOpen would queue them again.
     */
    public synchronized void notifyBulletinClose() {
        currShowType = -1;
        // 将等待中的请求重新发送
        if (!pendingRequestTypeList.isEmpty()) {
            for (int type : pendingRequestTypeList.keySet()) {
                ULog.i("bulletin close, request type: " + type);
                BulletinRedDotRequest request = pendingRequestTypeList.get(type);
                if (request != null) {
                    // Marking the request active makes its requester run it at once, with no
                    // random delay. An active request is also not ignored because of a pending
                    // push delay task.
                    request.source = RequestSource.ACTIVE_REQUEST;
                    // This runs while holding the lock. checkBulletinOpen takes the same lock
                    // again, which Java's reentrant monitors allow.
                    requestBulletinInfo(request);
                }
            }
            // The queue is cleared after the loop, because removing entries during iteration over
            // keySet would break the iteration.
            pendingRequestTypeList.clear();
        }
    }


}
