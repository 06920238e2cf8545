/*
 * Polls the server for pending messages, acknowledges the highest sequence number of each batch,
 * and then passes the surviving items into a locked display queue that is published through
 * messageModel. onLogin starts a main-thread runnable that reposts itself every 60 seconds while
 * the app is both logged in and in the foreground, and foreground changes restart or cancel that
 * chain. pollMessage allows only one fetch-then-ack round at a time through pollInFlight. Every
 * callback compares a session generation captured at the start, so responses that arrive after
 * resetOnLogout are ignored. Incoming items are deduplicated by seq_no and kept only when their
 * seq is strictly above the queue tail; runtime-notice items update the wallet, and
 * duration-arrival items trigger a wallet refresh.
 */
package com.quadavio.cloud.cloudgame.message

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.core.data.ServerRepository
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IServerMessageManager
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.WalletRefreshTrigger
import com.quadavio.cloud.core.retrofit.RetrofitFactory
import com.quadavio.cloud.core.retrofit.request.AckMessagesBody
import com.quadavio.cloud.core.retrofit.response.AckMessagesResponse
import com.quadavio.cloud.core.retrofit.response.FetchMessagesResponse
import com.quadavio.cloud.core.retrofit.response.HttpErrorBean
import com.quadavio.cloud.core.retrofit.response.HttpErrorType
import com.quadavio.cloud.core.retrofit.response.RetrofitCloudQueueObserver
import com.quadavio.cloud.core.retrofit.response.ServerMessageItem
import com.quadavio.cloud.core.tools.AppForegroundManager
import com.quadavio.cloud.core.tools.AppUtils
import com.quadavio.cloud.core.tools.TopActivityManager
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.coreui.utils.CommonErrorHandler
import com.quadavio.cloud.coreui.utils.DialogUtils
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton scope, so one cursor, queue and poll timer are shared by every caller.
 */
@Singleton
class ServerMessageManager @Inject constructor(
    private val serverRepository: ServerRepository,
    internal val webviewService: IWebViewService,
    private val walletManager: IWalletManager,
    eventLogServiceLazy: dagger.Lazy<IEventLogService>,
) : IServerMessageManager {

    companion object {
        private const val TAG = "ServerMessageManager"
        /**
         * Serves as both the repeat period and the initial delay, so the first periodic poll runs
         * a full 60 s after login or foregrounding, not immediately.
         */
        private const val POLL_INTERVAL_MS = 60_000L
        private const val FETCH_LIMIT = 50
        /**
         * Boundary used when the queue is empty: any item whose seq parses to 0 or more is
         * accepted.
         */
        private const val NO_SEQ_BOUNDARY = -1L
    }

    /** 拉取时携带的游标；ack 成功后更新，登出时重置 */
    internal var ackedSeqNo = 0L

    /** 链路埋点；首次访问时才从 [eventLogServiceLazy] 获取 */
    internal val traceHelper: ServerMessageTraceHelper by lazy {
        // Built once on first use, so the event log service is only obtained when a poll or
        // consume first traces.
        ServerMessageTraceHelper(eventLogServiceLazy.get().traceService)
    }

    /**
     * Receives a fresh copy of displayQueue after every change; observers never hold the mutable
     * list.
     */
    val messageModel: SafeLiveData<List<ServerMessageItem>> = SafeLiveData(emptyList())

    /**
     * Set from the start of a poll until its fetch or ack round finishes; resetOnLogout also
     * clears it.
     */
    internal val pollInFlight = AtomicBoolean(false)

    /** 每次登出递增；旧会话的回调据此失效 */
    private val sessionGeneration = AtomicInteger(0)

    /**
     * Volatile because the foreground listener and main-thread code write it while other paths
     * read it.
     */
    @Volatile
    private var appInForeground = false

    @Volatile
    private var loggedIn = false

    private val mainHandler = Handler(Looper.getMainLooper())
    private val periodicRunnable = object : Runnable {
        override fun run() {
            if (!appInForeground || !loggedIn) return
            pollMessage(ServerMessagePollTrigger.PERIODIC)
            // The wallet is refreshed with the periodic poll only while the game setting fragment
            // is visible.
            if (walletManager.isGameSettingFragmentVisible) {
                walletManager.refresh(WalletRefreshTrigger.PERIODIC_WITH_GAME_SETTING_VISIBLE)
            }
            mainHandler.postDelayed(this, POLL_INTERVAL_MS)
        }
    }

    /** 不对外暴露可变列表，避免其它线程在无锁情况下读写队列 */
    private val displayQueue = mutableListOf<ServerMessageItem>()

    /**
     * Registered in onLogin and removed in resetOnLogout, so foreground events drive the timer
     * only during a session.
     */
    private val foregroundListener = object : AppForegroundManager.ForegroundListener {
        override fun onForeground() {
            setAppForeground(true)
        }

        override fun onBackground() {
            setAppForeground(false)
        }
    }

    /** 已在主线程则直接执行，否则投递到主线程 */
    private fun runOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            // Posting is asynchronous: the caller returns before the action runs, so the flags it
            // sets change later.
            mainHandler.post(action)
        }
    }

    private fun setAppForeground(foreground: Boolean) {
        cloudGameLogger.d(TAG, "setAppForeground() foreground=$foreground")

        appInForeground = foreground
        // Cancelling before reposting keeps at most one pending runnable; two onForeground calls
        // in a row still leave a single chain.
        mainHandler.removeCallbacks(periodicRunnable)
        if (foreground && loggedIn) {
            mainHandler.postDelayed(periodicRunnable, POLL_INTERVAL_MS)
        }
    }

    /**
     * Reads the current foreground state so a login in the background does not start the timer
     * until onForeground.
     */
    override fun onLogin() {
        runOnMainThread {
            loggedIn = true
            appInForeground = AppForegroundManager.isForeground()

            cloudGameLogger.d(TAG, "onLogin() foreground=$appInForeground")
            AppForegroundManager.addListener(foregroundListener)

            mainHandler.removeCallbacks(periodicRunnable)
            if (appInForeground) {
                mainHandler.postDelayed(periodicRunnable, POLL_INTERVAL_MS)
            }
        }
    }

    /**
     * Goes through the same in-flight guard, so it is dropped if a poll is already running.
     */
    override fun pollAfterCloudPaySuccess() {
        pollMessage(ServerMessagePollTrigger.AFTER_CLOUD_PAY)
    }

    fun pollMessage(trigger: ServerMessagePollTrigger = ServerMessagePollTrigger.DEFAULT) {
        // 进行中时不再发起第二轮拉取
        if (!pollInFlight.compareAndSet(false, true)) {
            cloudGameLogger.d(TAG, "pollMessage() skip, in flight trigger=$trigger")
            return
        }

        // Captured per poll; every callback compares it with the live generation to detect a
        // logout in between.
        val generation = sessionGeneration.get()
        traceHelper.startFetch(trigger)
        val service = serverRepository.getService()
        if (service == null) {
            cloudGameLogger.e(TAG, "pollMessage() service null trigger=$trigger")
            traceHelper.fetchServiceNull()
            // No request is made, so no onFinally will run; the flag must be released here.
            pollInFlight.set(false)
            return
        }

        cloudGameLogger.d(TAG, "pollMessage() start trigger=$trigger")

        // Set when the ack request is issued; the fetch onFinally then leaves pollInFlight set and
        // the ack observer's onFinally releases it.
        var ackScheduled = false
        // Shows the error dialog only when the top activity is a FragmentActivity, otherwise it is
        // dropped; the second action opens the official website.
        val fetchErrorHandler = CommonErrorHandler.asCommonErrorHandler(
            { dialog ->
                val activity = TopActivityManager.getTopActivity()
                if (activity is FragmentActivity) {
                    DialogUtils.showCommonDialog(activity.supportFragmentManager, dialog)
                }
            },
            {
                AppUtils.gotoOfficialWebSite(webviewService)
            },
        )
        // Requests up to 50 items after the current ackedSeqNo cursor.
        RetrofitFactory.subscribe(
            service.fetchMessages(FETCH_LIMIT, ackedSeqNo),
            object : RetrofitCloudQueueObserver<FetchMessagesResponse>(fetchErrorHandler) {
                override fun onSuccess(response: FetchMessagesResponse) {
                    // A stale session's response is ignored; resetOnLogout already cleared the
                    // flag.
                    if (generation != sessionGeneration.get()) return
                    val fullList = response.data?.list.orEmpty()
                    // Nothing to ack; ackScheduled stays false, so onFinally releases the flag.
                    if (fullList.isEmpty()) {
                        traceHelper.fetchDoneNoMessage()
                        return
                    }

                    // Only display is filtered: the ack below uses the full list, so items hidden
                    // after a CDKEY exchange are still acknowledged.
                    val presentationList = when (trigger) {
                        ServerMessagePollTrigger.AFTER_CDKEY_EXCHANGE ->
                            fullList.filter { ServerMessageDataType.isDurationRelated(it) }
                        else -> fullList
                    }

                    // Example: seqs "5", "9", "7" give 9, which is sent as the ack boundary.
                    val maxSeqLong = fullList.maxOfOrNull { it.parseSeqNoToLong() } ?: 0L
                    // No ack and no enqueue for such a batch; the fetch onFinally releases the
                    // flag.
                    if (maxSeqLong <= 0L) {
                        cloudGameLogger.e(TAG, "pollMessage() invalid maxSeq trigger=$trigger")
                        traceHelper.fetchInvalidSeq()
                        return
                    }

                    ackScheduled = true
                    traceHelper.enterAck()
                    val ackHandler = CommonErrorHandler.asCommonErrorHandler(
                        { dialog ->
                            val activity = TopActivityManager.getTopActivity()
                            if (activity is FragmentActivity) {
                                DialogUtils.showCommonDialog(activity.supportFragmentManager, dialog)
                            }
                        },
                        {
                            AppUtils.gotoOfficialWebSite(webviewService)
                        },
                    )
                    RetrofitFactory.subscribe(
                        service.ackMessages(AckMessagesBody(maxSeqLong)),
                        object : RetrofitCloudQueueObserver<AckMessagesResponse>(ackHandler) {
                            override fun onSuccess(response: AckMessagesResponse) {
                                if (generation != sessionGeneration.get()) return
                                cloudGameLogger.d(
                                    TAG,
                                    "pollMessage() ack ok trigger=$trigger acked=${response.data?.ackedSeqNo}",
                                )

                                // The cursor moves only to the value the server reports: "42"
                                // becomes 42, while an unparseable value keeps the old cursor.
                                if (!response.data?.ackedSeqNo.isNullOrEmpty()) {
                                    ackedSeqNo = response.data?.ackedSeqNo?.toLongOrNull() ?: ackedSeqNo
                                }

                                // Items are enqueued only after a successful ack; if the ack
                                // fails, nothing is shown and the cursor is unchanged, so the next
                                // fetch uses the same cursor.
                                val enqueueCount =
                                    this@ServerMessageManager.replaceDisplayQueue(presentationList)

                                traceHelper.ackOkAndEnqueue(presentationList.size, enqueueCount)
                            }

                            override fun onFail(errorBean: HttpErrorBean) {
                                cloudGameLogger.e(
                                    TAG,
                                    "pollMessage() ack fail trigger=$trigger error=$errorBean",
                                )
                                traceHelper.ackFailed(traceDomain(errorBean), errorBean.code.toLong())
                            }

                            override fun onFinally() {
                                // After a logout the flag may already belong to a new session's
                                // poll, so a stale round must not clear it.
                                if (generation == sessionGeneration.get()) {
                                    pollInFlight.set(false)
                                }
                            }
                        },
                        traceHelper.fetchTraceId,
                    )
                }

                override fun onFail(errorBean: HttpErrorBean) {
                    cloudGameLogger.e(
                        TAG,
                        "pollMessage() fetch fail trigger=$trigger error=$errorBean",
                    )
                    traceHelper.fetchFailed(traceDomain(errorBean), errorBean.code.toLong())
                }

                override fun onFinally() {
                    if (!ackScheduled && generation == sessionGeneration.get()) {
                        pollInFlight.set(false)
                    }
                }
            },
            traceHelper.fetchTraceId,
        )
    }

    /**
     * Any error type other than a business exception is traced as "network".
     */
    private fun traceDomain(errorBean: HttpErrorBean): String {
        return if (errorBean.type == HttpErrorType.BUSINESS_EXCEPTION.type) {
            "business"
        } else {
            "network"
        }
    }

    /**
     * 将当前批次按 seq_no 去重、只保留 seq 严格大于现队尾的条目后追加到 [displayQueue]。
     *
     * @return 本次实际写入队列的条数
     */
    internal fun replaceDisplayQueue(items: List<ServerMessageItem>): Int {
        // Runs outside the lock because it only reads the incoming list.
        val dedupedBySeq = dedupeBySeqNoPreserveOrder(items)
        if (dedupedBySeq.size < items.size) {
            cloudGameLogger.d(TAG, "replaceDisplayQueue() rule6 dedupe by seq_no: ${items.size} -> ${dedupedBySeq.size}")
        }
        // The lock spans the tail read, filtering, wallet updates and append, so two concurrent
        // batches cannot interleave or both pass the same boundary.
        synchronized(displayQueue) {
            val lastSeq = displayQueue.lastOrNull()?.parseSeqNoToLong() ?: NO_SEQ_BOUNDARY
            // Example: with tail 10 and incoming 8, 12, 11, 15, the result keeps 12 and 15.
            val strictlyTail = filterIncomingStrictlyAfterLastSeq(dedupedBySeq, lastSeq)
            if (strictlyTail.size < dedupedBySeq.size) {
                cloudGameLogger.d(
                    TAG,
                    "replaceDisplayQueue() rule7 strict increase after last=$lastSeq: " +
                        "${dedupedBySeq.size} -> ${strictlyTail.size}",
                )
            }
            if (strictlyTail.isEmpty()) {
                return 0
            }
            var hasDurationArrivalMessage = false
            strictlyTail.forEach { item ->
                // 1：钱包运行时通知；2：时长到账
                if (item.dataType == ServerMessageDataType.RUNTIME_NOTICE) {
                    // Each runtime notice applies three wallet updates in batch order.
                    walletManager.applyWalletFromRuntimeNotice(item.data)
                    walletManager.applySessionStartFromRuntimeNotice(item.reason, item.data)
                    walletManager.applyCurrentBillingAssetTypeFromRuntimeNotice(item.reason, item.data)
                } else if (item.dataType == ServerMessageDataType.DURATION_ARRIVAL) {
                    hasDurationArrivalMessage = true
                }
            }
            // One refresh per batch, however many duration-arrival items it contains.
            if (hasDurationArrivalMessage) {
                walletManager.refresh(WalletRefreshTrigger.DURATION_ARRIVAL_MESSAGE, null)
            }
            displayQueue.addAll(strictlyTail)
            messageModel.updateLiveData(displayQueue.toList())
            return strictlyTail.size
        }
    }

    /**
     * 规则7：只保留 seq 严格大于边界的条目，边界随每个保留项递增；保持 [items] 的原有次序。
     */
    private fun filterIncomingStrictlyAfterLastSeq(
        items: List<ServerMessageItem>,
        afterSeqExclusive: Long,
    ): List<ServerMessageItem> {
        if (items.isEmpty()) {
            return emptyList()
        }
        val out = ArrayList<ServerMessageItem>(items.size)
        // The boundary rises with each kept item, so the output is strictly increasing even when
        // the input is unsorted.
        var lastKept = afterSeqExclusive
        for (item in items) {
            val seq = item.parseSeqNoToLong()

            if (seq <= lastKept) {
                cloudGameLogger.d(TAG, "filterIncomingStrictlyAfterLastSeq() rule7: drop seq_no=${item.seqNo} (parsed=$seq, must be > $lastKept)")
                continue
            }

            out.add(item)
            lastKept = seq
        }
        return out
    }

    /**
     * Keeps the first item for each trimmed seq_no and only the first blank one; example: "3", "
     * 3", "", "4", "" gives "3", "", "4".
     */
    private fun dedupeBySeqNoPreserveOrder(items: List<ServerMessageItem>): List<ServerMessageItem> {
        // Zero or one item cannot contain duplicates and is returned unchanged.
        if (items.size <= 1) {
            return items
        }
        val seen = LinkedHashSet<String>()
        val result = ArrayList<ServerMessageItem>(items.size)
        var hasBlankSeq = false
        items.forEach { item ->
            val seq = item.seqNo.trim()

            if (seq.isEmpty()) {
                if (!hasBlankSeq) {
                    hasBlankSeq = true
                    result.add(item)
                }

                return@forEach
            }

            if (seen.add(seq)) {
                result.add(item)
            }
        }
        return result
    }

    fun consumeMessage(item: ServerMessageItem) {
        val removed = synchronized(displayQueue) {
            // Matches on exact, untrimmed seqNo and removes the first match at any position, not
            // only the head.
            val index = displayQueue.indexOfFirst { it.seqNo == item.seqNo }
            if (index < 0) {
                cloudGameLogger.w(TAG, "consumeMessage() not found seq_no=${item.seqNo}")
                // A missing item returns without tracing or publishing.
                return
            }
            val first = displayQueue.removeAt(index)
            messageModel.updateLiveData(displayQueue.toList())
            first
        }
        // Tracing happens outside the lock, using the removed item.
        traceHelper.traceDisplay(removed)
    }

    fun prependLocalMessage(item: ServerMessageItem) {
        synchronized(displayQueue) {
            // Bypasses dedupe and ordering; if this becomes the only item, its seq is the boundary
            // for the next replaceDisplayQueue.
            displayQueue.add(0, item)
            messageModel.updateLiveData(displayQueue.toList())
        }
    }

    override fun resetOnLogout() {
        cloudGameLogger.d(TAG, "resetOnLogout()")

        // Incremented before anything else so in-flight callbacks see a mismatch and stop.
        sessionGeneration.incrementAndGet()
        // Cleared right away so a new session can poll without waiting for the stale round to
        // finish.
        pollInFlight.set(false)
        // 登出后游标重置，下次从头拉取
        ackedSeqNo = 0L
        // When called off the main thread, loggedIn stays true until this runs, but the generation
        // check already blocks stale callbacks.
        runOnMainThread {
            loggedIn = false

            AppForegroundManager.removeListener(foregroundListener)
            mainHandler.removeCallbacks(periodicRunnable)
        }
        synchronized(displayQueue) {
            // Publishes an empty list so observers drop the previous session's messages.
            displayQueue.clear()
            messageModel.updateLiveData(emptyList())
        }
    }
}
