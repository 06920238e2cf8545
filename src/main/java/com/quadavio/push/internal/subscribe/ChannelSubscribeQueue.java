/*
 * Keeps pending subscribe and unsubscribe requests in enqueue order and resolves conflicts between
 * requests for the same key when one is added. peek hands out the first waiting request and
 * updateRunningState marks it running. The result handlers then find it by traceId to record its
 * final state and to create or remove the channel through ChannelManager. resetSubscribeQueueState
 * rebuilds the queue to at most one waiting subscribe per key. add, peek, the update methods and
 * the reset are synchronized on the queue, while the lookups iterate the list without locking.
 */
package com.quadavio.push.internal.subscribe;

import android.text.TextUtils;

import com.quadavio.push.internal.ChannelManager;
import com.quadavio.push.internal.http.message.WebSocketResult;
import com.quadavio.push.utils.log.ULog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelSubscribeQueue {
    private static final String TAG = "ChannelSubscribeQueue";
    /**
     * List order is enqueue order. Being copy-on-write, each for-each loop walks a snapshot, so
     * the removals made inside the loops below do not throw and do not change what that loop
     * visits.
     */
    private final CopyOnWriteArrayList<ChannelSubscribeInfo> mSubscribeList = new CopyOnWriteArrayList<>();

    /**
     * Returns true when the request was appended. It returns false when the request is null, when
     * an unsubscribe cancels a pending subscribe for its key, or when an unsubscribe arrives at an
     * empty queue.
     */
    public synchronized boolean add(ChannelSubscribeInfo newSubscribeInfo) {
        if (newSubscribeInfo == null) {
            ULog.e(TAG, "add() new subscribe is null, return!");
            return false;
        }

        // The time is stamped before any check, so a request that is turned away still carries its
        // enqueue time.
        newSubscribeInfo.recordEnqueueTime();

        ULog.i(TAG, "add():before:" + toString());

        boolean result = true;
        // A subscribe for the key that is still waiting or running is dropped together with the
        // new unsubscribe. For example, queue [subscribe k WAITING] plus unsubscribe k leaves an
        // empty queue and returns false, so nothing is sent to the server.
        for (ChannelSubscribeInfo targetSubscribeInfo : mSubscribeList) {
            if (targetSubscribeInfo.key.equals(newSubscribeInfo.key)) {
                if (newSubscribeInfo.requestType == RequestType.TYPE_UNSUBSCRIBE) {
                    if (targetSubscribeInfo.requestType == RequestType.TYPE_SUBSCRIBE
                            && (targetSubscribeInfo.state == RequestState.STATE_WAITING
                            || targetSubscribeInfo.state == RequestState.STATE_RUNNING)) {
                        // 正在等待刷新订阅，或者正在刷新订阅时，发送取消订阅，删除之前订阅一次刷新
                        ULog.e(TAG, "add() " + "targetSubscribe[" + targetSubscribeInfo.getTag() + "], "
                                + "newSubscribe[" + newSubscribeInfo.getTag() + "]");
                        ULog.e(TAG, "add() " + "targetSubscribe[" + targetSubscribeInfo.getTag() + "], "
                                + "newSubscribe[" + newSubscribeInfo.getTag() + "], "
                                + "remove targetSubscribe!");
                        result = false;
                        mSubscribeList.remove(targetSubscribeInfo);
                    }
                }
            }
        }
        // This also covers the case where the loop above has just removed the only entry.
        if (mSubscribeList.isEmpty() && newSubscribeInfo.requestType == RequestType.TYPE_UNSUBSCRIBE) {
            result = false;
        }
        if (result) {
            // An accepted unsubscribe removes the local channel at once, before the server
            // confirms; updateUnsubscribeState removes it again on the result.
            if (newSubscribeInfo.requestType == RequestType.TYPE_UNSUBSCRIBE && !TextUtils.isEmpty(newSubscribeInfo.key)) {
                ChannelManager.getInstance().removeChannel(newSubscribeInfo.key);
            }
            mSubscribeList.add(newSubscribeInfo);
        }
        ULog.i(TAG, "add():after:" + toString());

        return result;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers act directly on the queue.
     */
    public List<ChannelSubscribeInfo> getList() {
        return mSubscribeList;
    }

    public boolean isEmpty() {
        return mSubscribeList.isEmpty();
    }

    /**
     * Returns the first entry whose traceId equals the argument; a null argument matches nothing.
     */
    public ChannelSubscribeInfo findWithTraceId(String traceId) {
        for (ChannelSubscribeInfo subscribe : mSubscribeList) {
            if (subscribe.traceId.equals(traceId)) {
                return subscribe;
            }
        }
        return null;
    }

    public boolean haveWaitingStateRequest() {
        for (ChannelSubscribeInfo subscribe : mSubscribeList) {
            if (subscribe.state == RequestState.STATE_WAITING) {
                return true;
            }
        }
        return false;
    }

    // 根据 appCode 和 channelType 查询是否有 subscribe 请求记录
    public ChannelSubscribeInfo findSubscribeRequest(String appCode, String channelType) {
        ChannelSubscribeInfo subscribeRequest = null;
        if (TextUtils.isEmpty(appCode) || TextUtils.isEmpty(channelType)) {
            return null;
        }
        String key = ChannelSubscribeInfo.generateUniqueKey(appCode, channelType);
        for (ChannelSubscribeInfo targetSubscribeInfo : mSubscribeList) {
            // 订阅队列中存在订阅(TYPE_SUBSCRIBE)类型请求, 则不需要执行后续操作，直接返回
            if (targetSubscribeInfo.key.equals(key) && targetSubscribeInfo.requestType == RequestType.TYPE_SUBSCRIBE) {
                subscribeRequest = targetSubscribeInfo;
                break;
            }
        }
        return subscribeRequest;
    }

    /**
     * Sorts a copy newest-first, so the first match is the most recently enqueued request of
     * either type for the key; Collections.sort is stable, so entries with equal times keep their
     * list order.
     */
    public ChannelSubscribeInfo findLastRequestByKey(ChannelSubscribeInfo newSubscribeInfo) {
        List<ChannelSubscribeInfo> subscribeListByKey = new ArrayList<ChannelSubscribeInfo>(mSubscribeList);
        Collections.sort(subscribeListByKey, new TimeOnQueueComparator());
        for (ChannelSubscribeInfo targetSubscribeInfo : subscribeListByKey) {
            if (targetSubscribeInfo.key.equals(newSubscribeInfo.key)) {
                return targetSubscribeInfo;
            }
        }
        return null;
    }

    /**
     * True only when a subscribe with the same key and an equal filter map is queued and the
     * newest request for that key is not an unsubscribe.
     */
    public boolean checkSubscribeRequestExist(ChannelSubscribeInfo newSubscribeInfo) {
        boolean result = false;

        for (ChannelSubscribeInfo targetSubscribeInfo : mSubscribeList) {
            // 订阅队列中存在相同订阅(TYPE_SUBSCRIBE)类型请求, 则不需要执行后续操作，直接返回
            if (targetSubscribeInfo.key.equals(newSubscribeInfo.key)
                    && targetSubscribeInfo.requestType == RequestType.TYPE_SUBSCRIBE) {
                if (isSameFilterMap(newSubscribeInfo, targetSubscribeInfo)) {
                    result = true;
                    // 新订阅和结果请求的过滤条件相同
                    // 则需要进行判断队列中的最后一次请求是否是取消订阅操作(TYPE_UNSUBSCRIBE)
                    ChannelSubscribeInfo queueLastRequest = findLastRequestByKey(targetSubscribeInfo);
                    if (queueLastRequest != null && queueLastRequest.requestType == RequestType.TYPE_UNSUBSCRIBE) {
                        ULog.i(TAG, "checkSubscribeRequestExist():findLastRequestByKey() is unSubscribe type, return false!");
                        result = false;
                    } else {
                        ULog.i(TAG, "checkSubscribeRequestExist():Subscribe Request has existed and duplicate! return true!");
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * HashMap.equals compares key/value pairs and ignores order; if either map is null the result
     * is false, even when both are null.
     */
    public boolean isSameFilterMap(ChannelSubscribeInfo m1, ChannelSubscribeInfo m2) {
        if (m1.filterMap != null && m2.filterMap != null) {
            return m1.filterMap.equals(m2.filterMap);
        }
        return false;
    }

    /**
     * True only while an unsubscribe for the key is still waiting or running; a completed one does
     * not count.
     */
    public boolean checkUnSubscribeRequestExist(String key) {
        for (ChannelSubscribeInfo targetSubscribeInfo : mSubscribeList) {
            // 订阅队列中存在取消订阅(TYPE_UNSUBSCRIBE)类型请求, 则不需要执行后续操作，直接返回
            if (targetSubscribeInfo.key.equals(key)
                    && targetSubscribeInfo.requestType == RequestType.TYPE_UNSUBSCRIBE) {
                if (targetSubscribeInfo.state == RequestState.STATE_WAITING
                        || targetSubscribeInfo.state == RequestState.STATE_RUNNING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An unknown traceId leaves the list unchanged; only the first entry with that traceId is
     * removed.
     */
    public void removeWithTraceId(String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            ULog.e(TAG, "traceId is empty!");
            return;
        }
        ChannelSubscribeInfo subscribe = findWithTraceId(traceId);
        if (subscribe != null) {
            mSubscribeList.remove(subscribe);
        }
        ULog.i(TAG, "after:" + toString());
    }

    /**
     * Moving the entry to RUNNING is what makes peek skip it and hand out the next waiting
     * request.
     */
    public synchronized void updateRunningState(ChannelSubscribeInfo subscribeInfo) {
        if (subscribeInfo == null || TextUtils.isEmpty(subscribeInfo.traceId)) {
            ULog.e(TAG, "updateRunningState():subscribe is empty!");
            return;
        }
        ChannelSubscribeInfo subscribe = findWithTraceId(subscribeInfo.traceId);
        if (subscribe != null) {
            subscribe.state = RequestState.STATE_RUNNING;
        }
        ULog.i(TAG, "updateRunningState():after:" + toString());
    }

    /**
     * The result's traceId is checked before anything is parsed or updated.
     */
    public synchronized void updateSubscribeState(WebSocketResult socketResult, RequestState state) {
        if (TextUtils.isEmpty(socketResult.traceId)) {
            ULog.e(TAG, "updateSubscribeState():traceId is empty!");
            return;
        }
        ULog.d(TAG, "updateSubscribeState():subscribe[" + "traceId:" + socketResult.traceId + "],[state:" + state.name() + "]");
        ULog.i(TAG, "updateSubscribeState():before:" + toString());

        // Parsing runs before commonMessage is read below.
        socketResult.parseCommonMessage();
        // 更新订阅状态
        ChannelSubscribeInfo subscribe = findWithTraceId(socketResult.traceId);
        if (subscribe != null) {
            subscribe.state = state;
            subscribe.filterHashId = socketResult.filterHashId;

            // Stays -1 when the result has no common message.
            int lastestSeq = -1;
            if (socketResult.commonMessage != null) {
                lastestSeq = socketResult.commonMessage.lastestSeq;
            }
            // The channel and dispatcher are created for every matched result passed here,
            // whatever state is given.
            ChannelManager.getInstance().createChannelAndDispatcher(subscribe, lastestSeq);
        }
        ULog.i(TAG, "updateState():after:" + toString());
    }

    public synchronized void updateUnsubscribeState(String traceId, RequestState state) {
        if (TextUtils.isEmpty(traceId)) {
            ULog.e(TAG, "updateUnsubscribeState():traceId is empty!");
            return;
        }
        ULog.i(TAG, "updateUnsubscribeState():before:" + toString());

        ChannelSubscribeInfo subscribe = findWithTraceId(traceId);
        String key = null;
        if (subscribe != null) {
            subscribe.state = state;
            key = subscribe.key;
            ULog.d(TAG, "updateUnsubscribeState():subscribe["
                    + "traceId:" + traceId + "],[state:" + state.name() + "]");
            // When the new state is COMPLETE, every completed entry for the key is removed,
            // including this unsubscribe itself since its state was just set. Waiting or running
            // entries for the key stay.
            for (ChannelSubscribeInfo targetSubscribeInfo : mSubscribeList) {
                if (state == RequestState.STATE_COMPLETE
                        && targetSubscribeInfo.key.equals(subscribe.key)
                        && targetSubscribeInfo.state == RequestState.STATE_COMPLETE) {
                    ULog.e(TAG, "updateUnsubscribeState():state = ChannelState.STATE_COMPLETE, remove all subscribes["
                            + targetSubscribeInfo.getTag() + "]!");
                    mSubscribeList.remove(targetSubscribeInfo);
                }
            }

            // The channel is removed for any state, once the request has been found.
            if (!TextUtils.isEmpty(key)) {
                ChannelManager.getInstance().removeChannel(key);
            }
        }
        ULog.i(TAG, "updateUnsubscribeState():after:" + toString());
    }

    // 重置订阅队列：每个key只保留最后一次subscribe请求，并移除所有unSubscribe请求；
    // 1、保留最新一次subscribe请求；将STATE_COMPLETE或STATE_RUNNING状态重置为等待状态STATE_WAITING；
    // 2、unSubscribe请求晚于最后一次subscribe请求入队时，删除该subscribe请求；
    public synchronized void resetSubscribeQueueState() {
        ULog.d(TAG, "resetSubscribeQueueState()");
        HashMap<String, ChannelSubscribeInfo> latestSubscribeMap = new HashMap<>();

        for (ChannelSubscribeInfo targetSubscribeInfo : mSubscribeList) {
            if (targetSubscribeInfo.requestType == RequestType.TYPE_SUBSCRIBE) {
                if (targetSubscribeInfo.state == RequestState.STATE_COMPLETE || targetSubscribeInfo.state == RequestState.STATE_RUNNING) {
                    // Every subscribe entry is reset here, including ones that lose to a newer
                    // entry for the same key.
                    targetSubscribeInfo.state = RequestState.STATE_WAITING;
                }
                ChannelSubscribeInfo subscribeByKey = latestSubscribeMap.get(targetSubscribeInfo.key);
                if (subscribeByKey == null) {
                    latestSubscribeMap.put(targetSubscribeInfo.key, targetSubscribeInfo);
                } else {
                    if (targetSubscribeInfo.timeOnQueue > subscribeByKey.timeOnQueue) {
                        latestSubscribeMap.put(targetSubscribeInfo.key, targetSubscribeInfo);
                    }
                }

                // After this pass only unsubscribe and TYPE_NOTE entries remain for the second
                // loop.
                mSubscribeList.remove(targetSubscribeInfo);
            }
        }
        ULog.i(TAG, "resetSubscribeQueueState():after(1,2):" + toString());
        ULog.i(TAG, "resetSubscribeQueueState():after(1,2):"
                + "subscribeFilterHashMap[size=" + latestSubscribeMap.size() + "],"
                + "list[" + latestSubscribeMap.toString() + "]");

        for (ChannelSubscribeInfo targetSubscribeInfo : mSubscribeList) {
            if (targetSubscribeInfo.requestType == RequestType.TYPE_UNSUBSCRIBE) {
                ChannelSubscribeInfo subscribeByKey = latestSubscribeMap.get(targetSubscribeInfo.key);
                if (subscribeByKey != null) {
                    if (targetSubscribeInfo.timeOnQueue > subscribeByKey.timeOnQueue) {
                        latestSubscribeMap.remove(subscribeByKey.key);
                        ULog.i(TAG, "resetSubscribeQueueState():unSubscribeInfo.timeOnQueue > latestSubscribe.timeOnQueue!"
                                + " remove latestSubscribe[" + subscribeByKey.getTag() + "]");
                    }
                }
            }
        }
        // The list is rebuilt from the map, so all unsubscribe and TYPE_NOTE entries are dropped,
        // and the surviving subscribes come back in HashMap iteration order rather than enqueue
        // order.
        mSubscribeList.clear();
        for(Map.Entry<String, ChannelSubscribeInfo> entry:latestSubscribeMap.entrySet()){
            mSubscribeList.add(entry.getValue());
        }
        ULog.i(TAG, "resetSubscribeQueueState():after(1,2,3):" + toString());
    }

    /**
     * Does not remove anything. It returns the first WAITING entry in list order, or null, and
     * until its state changes, repeated calls return the same entry.
     */
    public synchronized ChannelSubscribeInfo peek() {
        ULog.i(TAG, "peek():before:" + toString());
        ChannelSubscribeInfo targetSubscribeInfo = null;
        for (int i = 0; i < mSubscribeList.size(); i++) {
            targetSubscribeInfo = mSubscribeList.get(i);
            if (targetSubscribeInfo != null) {
                if (targetSubscribeInfo.state == RequestState.STATE_WAITING) {
                    return targetSubscribeInfo;
                }
            }
            // Clearing the variable keeps a non-waiting last entry from being returned when no
            // waiting entry is found.
            targetSubscribeInfo = null;
        }
        return targetSubscribeInfo;
    }

    public void clear() {
        if (mSubscribeList != null) {
            mSubscribeList.clear();
        }
    }

    @Override
    public String toString() {
        StringBuilder detail = new StringBuilder();
        if (mSubscribeList.isEmpty()) {
            detail.append("SubscribeQueue[");
            detail.append("size=0");
            detail.append("]");
        } else {
            detail.append("SubscribeQueue[");
            detail.append("size=").append(mSubscribeList.size());
            detail.append("]");
            detail.append(",[");
            detail.append("list:");
            for (ChannelSubscribeInfo item : mSubscribeList) {
                detail.append("subscribe[key=").append(item.key);
                detail.append(",filterHashId=").append(item.filterHashId);
                detail.append(",traceId=").append(item.traceId);
                detail.append(",requestType=").append(item.requestType.name());
                detail.append(",state=").append(item.state.name());
                detail.append(",timeOnQueue=").append(item.timeOnQueue);
                detail.append("],");
            }
        }
        return detail.toString();
    }
}
