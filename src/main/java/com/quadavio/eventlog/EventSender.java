/*
 * Queues events in a per-app SQLite table and uploads them in batches to one URL, retrying failed
 * uploads with growing delays. Inserts and trigger decisions run on mainThread, delayed flush
 * timers run on checkService, and uploads and their retries run on scheduledThreadPoolExecutor,
 * each with one thread. An upload starts at once in real-time mode or when the queue reaches
 * BATCH_SIZE; otherwise it starts once BATCH_INTERVAL has passed since the last success. isSending
 * allows one upload chain at a time, and sendFinish decides whether to continue, wait or report to
 * the flush callback.
 */
package com.quadavio.eventlog;

import android.content.Context;

import com.quadavio.eventlog.utils.LogHelper;
import com.quadavio.eventlog.utils.SDKContact;
import com.quadavio.eventlog.utils.Tools;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSender {
    /**
     * True from tryFlush until sendFinish, including all retry waits. Every trigger path checks it
     * and backs off.
     */
    private boolean isSending = false;

    private final ScheduledThreadPoolExecutor checkService = new ScheduledThreadPoolExecutor(1);

    private ScheduledFuture<?> checkFuture;

    private final String tableName;
    /**
     * Time of the last successful upload. While it is 0, the first schedule gets a delay of 0.
     */
    private long lastUpdateTime = 0;
    private int tryCount = 0;
    private boolean flush = false;

    private final NetworkManager networkManager = new NetworkManager();
    private final ScheduledThreadPoolExecutor mainThread = new ScheduledThreadPoolExecutor(1);

    private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
    private SendCallBack sendCallBack;

    private final Context mContext;
    private final String requestUrl;
    private final String appId;

    private final BeatTask beatTask;

    private String regionTag;
    
    public EventSender(Context context, String appId, String regionTag, String url, BeatTask beatTask) {
        this.requestUrl = url;
        mContext = context;
        this.appId = appId;
        this.beatTask = beatTask;
        this.regionTag = regionTag;
        // The table key is appId and region, so appId a1 with region eu gives a1_eu, which
        // EventSqlHelper stores with its log_ prefix.
        tableName = appId +"_"+ this.regionTag;

        networkManager.init();
        mainThread.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on mainThread ahead of any queued insert, so the table exists when the task
                // from addEvent runs.
                EventSqlHelper.getInstance(context).createTable(tableName);
                getNextFlush();
            }
        });
    }

    public synchronized void addEvent(final int type, final String jsonObject) {
        mainThread.execute(new Runnable() {
            @Override
            public void run() {
                EventSqlHelper.getInstance(mContext).insert(tableName, type, jsonObject);
                
                if (Tools.getInstance().isEnableRealTimeSend()) {

                    if (checkFuture != null) {
                        //如果有计划任务， 取消

                        checkFuture.cancel(false);
                        checkFuture = null;
                    }
                    //实时发送 如果在发送中不管
                    tryFlush();



                }else{

                    if (EventSqlHelper.getInstance(mContext).allCaseNum(tableName) >= SDKContact.BATCH_SIZE) {
                        //如果有计划任务 取消
                        if (checkFuture != null) {
                            checkFuture.cancel(false);
                            checkFuture = null;
                        }
                        //如果数据达到50条 发送 如果在发送中不管
                        tryFlush();
                    } else {
                        if (checkFuture == null) {
                            //如果时间差大于10秒直接加入计划，否则等到距上次发送满10秒时发送
                            getNextFlush();
                        } else if (isSending) {
                            // A timer exists and an upload is running. sendFinish will reschedule,
                            // so nothing more is needed here.
                            return;
                        } else {
                            //如果距上次发送已超过10秒，立即发送
                            if (System.currentTimeMillis() - lastUpdateTime >= SDKContact.BATCH_INTERVAL) {
                                //取消计划任务
                                checkFuture.cancel(false);
                                checkFuture = null;
                                //尝试发送
                                tryFlush();
                            }
                        }
                    }

                }
                

            }
        });
    }

    /**
     * 计划下次发送
     */
    private void getNextFlush() {
        if (isSending) {
            return;
        }
        long elapsed = System.currentTimeMillis() - lastUpdateTime;
        // Waits out the rest of BATCH_INTERVAL since the last success. For example, with a 10000
        // ms interval and 4000 ms elapsed, the delay is 6000 ms.
        long delay = elapsed >= SDKContact.BATCH_INTERVAL ? 0 : SDKContact.BATCH_INTERVAL - elapsed;
        checkFuture = checkService.schedule(new Runnable() {
            @Override
            public void run() {
                tryFlush();
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    public void flush(SendCallBack sendCallBack) {
        // Stored before the isSending check, so a flush during an upload still gets its finish()
        // call once that chain empties the table.
        this.sendCallBack = sendCallBack;
        if (isSending) {
            return;
        }
        //如果有计划任务 取消
        if (null != checkFuture) {
            checkFuture.cancel(false);
            checkFuture = null;
        }
        tryFlush();
    }

    private synchronized void tryFlush() {
        if (isSending) {
            return;
        }
        isSending = true;
        // A new chain starts at attempt 1, which send turns into a zero delay.
        tryCount = 1;
        send(tryCount);
    }

    /**
     * 从数据库中读取事件并发送
     * 重试延迟为(N-1)的平方秒，最多100秒
     */
    private void send(final int tryCount) {
        // The delay is 0 for attempt 1, then min(attempt-1, 10) squared, in seconds. Attempt 2
        // waits 1000 ms, attempt 4 waits 9000 ms, and attempt 11 onward waits 100000 ms.
        scheduledThreadPoolExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // Reads at most the 100 oldest rows. Anything beyond that is sent in later rounds
                // started from sendFinish.
                final EventSqlHelper.EventInfo[] data = EventSqlHelper.getInstance(mContext).getEventInfo(tableName);

                try {

                    final JSONObject dataObj = new JSONObject();
                    dataObj.put("#ts_s", System.currentTimeMillis());
                    dataObj.put("#sdk_type", "Android");
                    dataObj.put("#os", "Android");
                    dataObj.put("#bundle_id", ParameterClass.AppInfo.app_bd);

                    final JSONArray dataArr = new JSONArray();

                    // An empty table ends the chain at once, which also lets sendFinish run the
                    // callback.
                    if (data.length == 0) {
                        sendFinish();
                        return;
                    }

                    for (EventSqlHelper.EventInfo eventInfo : data) {
                        dataArr.put(new JSONObject(eventInfo.getEventBody()));
                    }

                    dataObj.put("data", dataArr);
                    LogHelper.Log(LogHelper.W_LOG, "---------------------EVENT_LOG_START------------------------");
                    LogHelper.Log(LogHelper.W_LOG, dataObj.toString());
                    LogHelper.Log(LogHelper.W_LOG, "----------------------EVENT_LOG_END-------------------------");
                    //发送数据
                    NetworkInfo networkInfo = networkManager.Post(dataObj, requestUrl);

                    if (networkInfo.type == NetworkInfo.Type.SUCCESS) {
                        EventSender.this.tryCount = 0;
                        //删除数据
                        EventSqlHelper.getInstance(mContext).deleteEvent(tableName, data);
                        lastUpdateTime = System.currentTimeMillis();
                        // The response must be JSON with a numeric next field in seconds. Without
                        // it, a JSONException sends control to the catch below.
                        beatTask.setNextBeatTime(new JSONObject(networkInfo.info).getLong("next"));
                        //尝试发送剩余消息

                        sendFinish();
                    } else {
                        // Retries the same rows with no attempt limit. isSending stays true
                        // meanwhile, so new triggers wait.
                        EventSender.this.send(tryCount + 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //删除数据
                    EventSqlHelper.getInstance(mContext).deleteEvent(tableName, data);
                    sendFinish();
                }

            }
        }, tryCount <= 1 ? 0 : (long) Math.pow(Math.min(tryCount - 1, 10), 2) * 1000, TimeUnit.MILLISECONDS);
    }

    private void sendFinish() {
        isSending = false;
        // The timer that started this chain has already fired, so its reference is dropped instead
        // of cancelled.
        checkFuture = null;

        // A full batch or real-time mode starts the next upload straight away.
        if (EventSqlHelper.getInstance(mContext).allCaseNum(tableName) >= SDKContact.BATCH_SIZE || Tools.getInstance().isEnableRealTimeSend()) {
            tryFlush();
        } else {
            //如果还有数据，且之前调用过Flush(),就尝试发送
            //没有数据就通知回调
            if (EventSqlHelper.getInstance(mContext).allCaseNum(tableName) != 0) {
                if (flush) {
                    tryFlush();
                } else {
                    getNextFlush();
                }
            } else {
                flush = false;
                // The callback is not cleared, so it is called again each later time the table
                // empties.
                SendCallBack callBack = sendCallBack;
                if (callBack != null) {
                    callBack.finish();
                }
            }
        }
    }


    public interface SendCallBack {
        public void finish();
    }
}
