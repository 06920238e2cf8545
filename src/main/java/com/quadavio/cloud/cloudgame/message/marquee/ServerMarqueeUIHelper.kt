package com.quadavio.cloud.cloudgame.message.marquee

import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.quadavio.cloud.cloudgame.message.ServerMessageDataType
import com.quadavio.cloud.cloudgame.message.ServerMessageManager
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.core.retrofit.response.ServerMessageItem
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 服务器消息 DataType = 3 (MARQUEE_MESSAGE) 走马灯 UI 调度器（单例）。
 *
 * **职责**：
 * - 把 [ServerMessageManager.getMessageModel] 中 dataType=3 的消息转为可播放的
 *   [ServerMarqueeMessage]，交给 [MarqueeWindow] 渲染；
 * - 维护 `playingItem`，消息一旦开始播放就独占屏幕，播完才会切到下一条；
 * - 消费时机：[MarqueeWindow] 回调播放结束后，
 *   调用 `ServerMessageManager.consumeMessage(item)`，下一条由 LiveData 更新驱动。
 *
 * **与 Activity 的时序**：
 * - 首次 [attachHost] 时开始持续监听 LiveData，之后不再取消；
 * - Activity 通过 [attachHost] 绑定，通过 [detachHost] 解绑。
 *
 * **单一 Activity 绑定**：同一时刻最多绑一个 Activity，新 Activity 调用 [attachHost] 时旧绑定会被释放。
 */
@Singleton
class ServerMarqueeUIHelper @Inject constructor(
    private val serverMessageManager: ServerMessageManager
) {

    companion object {
        private const val TAG = "ServerMarqueeUIHelper"
    }

    /** 当前绑定的宿主 Activity，可空 */
    private var boundActivity: ComponentActivity? = null

    /** 宿主 Activity 专用生命周期观察器（用于 stop/start → hostVisible） */
    private var hostLifecycleObserver: DefaultLifecycleObserver? = null

    /** 正在输出的那条消息（null 表示队列中无 dataType=3 消息 / 已结束本轮播放后出槽） */
    private var playingItem: ServerMessageItem? = null

    /**
     * 胶囊成功挂载到当前 Activity 后触发，供宿主执行置顶等操作。
     *
     * 使用方在 [attachHost] 时传入；每次新建并成功挂载 [MarqueeWindow] 时调用。
     */
    private var onWindowAttached: (() -> Unit)? = null

    /** 当前胶囊 UI */
    private var window: MarqueeWindow? = null

    /**
     * 宿主 Activity 是否可被展示送入播放窗口。
     *
     * - [attachHost] 绑定新 Activity 时置 true；
     * - 业务侧可通过 [setHostPresentable] 切换。
     */
    private var hostPresentable = true

    /**
     * 宿主 Activity 当前是否可见（基于 [DefaultLifecycleObserver] 的 onStart/onStop）。
     *
     * 不可见时 [MarqueeWindow.pauseAndFadeOut] 冻结动画。
     */
    private var hostVisible = false

    /** 防止重复订阅 LiveData */
    private var observing = false

    /** 防止 refresh 执行期间（如 consumeMessage 同步触发 LiveData 回调）重入 */
    private var refreshing = false

    // ==================== LiveData 回调 ====================

    private val queueObserver = Observer<List<ServerMessageItem>> {

        // 正在播的消息如果已不在队列里，需要先自动出槽，
        // 后续 onPlaybackFinished 回调发现 playingItem 为空也会安全跳过
        val playing = playingItem
        // Match by seqNo, not by reference: each LiveData update may carry new item objects for
        // the same message. The playing item is cleared only when no entry with its seqNo remains.
        if (playing != null && it.none { msg -> msg.seqNo == playing.seqNo }) {
            cloudGameLogger.d(TAG, "queueObserver() playing item gone, seq_no=${playing.seqNo}")
            playingItem = null
            // 消息已被移出队列，清零续播偏移
            playingProgressPx = 0f
            window?.stopAndFadeOut()
        }

        refresh()
    }

    // 胶囊被暂停时冻结的滚动像素偏移。
    // 下次播放时作为 startOffset 传入，让滚动从原像素位续播。
    // reset 时机：消息真正播完、被移出队列、或 playingItem 被清空/换人。
    private var playingProgressPx: Float = 0f

    // ==================== 对外 API（单例级公共入口） ====================

    /**
     * 绑定宿主 Activity：
     * - 监听其生命周期，驱动暂停/播放；
     * - 取消息并判定是否需要入场；若已在播放则续播。
     *
     * 同一时刻只允许一个 Activity 绑定：换人时先解绑旧 Activity。
     */
    fun attachHost(
        activity: ComponentActivity,
        onWindowAttached: (() -> Unit)? = null
    ) {
        // Subscribes before the same-Activity shortcut, so even the first call always registers
        // the queue observer.
        ensureObserving()

        // 同一 Activity 重复绑定：只更新回调并刷新
        if (boundActivity === activity) {
            this.onWindowAttached = onWindowAttached
            refresh()
            return
        }

        // 新 Activity 接管：释放旧绑定 & 回调
        cloudGameLogger.d(TAG, "attachHost() ${activity.javaClass.simpleName}")
        // Both releases must run while boundActivity still points at the old Activity.
        // removeHostLifecycleObserver looks up the lifecycle through boundActivity, so after the
        // assignment below it would unregister from the wrong Activity.
        releaseWindow()
        removeHostLifecycleObserver()

        boundActivity = activity
        this.onWindowAttached = onWindowAttached
        hostPresentable = true
        // 初始视为不可见，Activity 若已 started 会紧接着收到 onStart 事件置 true；未 started 则保持不可见
        hostVisible = false
        observeHostLifecycle(activity)

        refresh()
    }

    /**
     * 解绑宿主 Activity & 释放 UI；消息仍由 LiveData 托管，待下次 [attachHost] 时复用。
     */
    fun detachHost(activity: ComponentActivity) {
        if (boundActivity !== activity) return
        cloudGameLogger.d(TAG, "detachHost() ${activity.javaClass.simpleName}")
        // 解绑 Activity 前先释放窗口
        releaseWindow()
        // Must come before boundActivity is cleared, because removal goes through boundActivity's
        // lifecycle.
        removeHostLifecycleObserver()
        boundActivity = null
        onWindowAttached = null
        hostVisible = false
    }

    /**
     * 业务侧显式变更宿主 Activity 的"胶囊可展示"状态。
     *
     * - `true`：恢复展示入队和挂窗；
     * - `false`：暂停/冻结当前胶囊并阻止后续入槽。
     *
     * 该接口不会 detach Activity，也不会消费当前消息，只是短暂隐藏。
     */
    fun setHostPresentable(activity: ComponentActivity, presentable: Boolean) {
        // Unchanged values return early so no redundant refresh runs.
        if (boundActivity !== activity || hostPresentable == presentable) return
        cloudGameLogger.d(TAG, "setHostPresentable() presentable=$presentable")
        hostPresentable = presentable
        refresh()
    }

    /** 把 marquee 窗口置顶。*/
    fun bringToFront(activity: ComponentActivity) {
        if (boundActivity !== activity) return
        window?.bringToFront()
    }

    // ==================== Activity 可见性追踪 ====================

    /**
     * 安装宿主 Activity 生命周期观察器：
     * - onStart → 可见，恢复动画；
     * - onStop  → 不可见，冻结动画。
     */
    private fun observeHostLifecycle(activity: ComponentActivity) {
        val observer = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) = setHostVisible(activity, true)
            override fun onStop(owner: LifecycleOwner) = setHostVisible(activity, false)
        }
        hostLifecycleObserver = observer
        activity.lifecycle.addObserver(observer)
    }

    private fun removeHostLifecycleObserver() {
        val observer = hostLifecycleObserver ?: return
        hostLifecycleObserver = null
        boundActivity?.lifecycle?.removeObserver(observer)
    }

    /** 切换宿主可见性；仅当状态真正变化时触发一次 refresh。*/
    private fun setHostVisible(activity: ComponentActivity, visible: Boolean) {
        if (boundActivity !== activity) return
        if (hostVisible == visible) return
        cloudGameLogger.d(TAG, "setHostVisible() visible=$visible")
        hostVisible = visible
        refresh()
    }

    // ==================== 入槽 / 出槽 ====================

    /**
     * 保证 LiveData observer 仅注册一次，全局生命周期内不取消订阅。
     */
    private fun ensureObserving() {
        if (observing) return
        observing = true
        serverMessageManager.messageModel.observeForever(queueObserver)
    }

    /**
     * 重新评估当前应挂载哪条消息、以及 play / pause 的状态：
     * - 宿主可展示且可见 + 队列有可播放的 dataType=3 消息 → play；
     * - 宿主不可展示或不可见 → pauseAndFadeOut；
     * - 执行期间的重入调用直接忽略。
     */
    private fun refresh() {
        // A refresh requested while one is running is dropped, not queued. This covers
        // consumeMessage in pickNextPlayable re-entering through queueObserver. The running pass
        // re-reads the queue itself.
        if (refreshing) return
        refreshing = true
        try {
            doRefresh()
        } finally {
            refreshing = false
        }
    }

    private fun doRefresh() {
        val activity = boundActivity ?: return
        // The window is created even while the host is hidden or not presentable, so
        // onWindowAttached can fire before anything plays.
        val window = ensureWindow(activity) ?: return

        if (!hostPresentable || !hostVisible) {
            // 宿主不可见：保留播放进度，只冻结帧，回到前台能从中断位置继续。
            // 冻结的像素位置由 pauseAndFadeOut() 回写到 playingProgressPx
            playingProgressPx = window.pauseAndFadeOut()
            return
        }

        // 尝试把队列中第一条可播放的 dataType=3 消息取为"播放中"
        val (item, message) = resolvePlayable() ?: return
        // 把 playingProgressPx 作为 startOffset 传入：
        // - 全新消息时它是 0；
        // - 之前被暂停过时是上次冻结的像素位，滚动从该位置续播。
        window.play(item.seqNo, message, playingProgressPx)
    }

    /**
     * 懒加载创建 [MarqueeWindow]。attach 失败会返回 null，本轮 refresh 直接跳过，等待下次 refresh 重试。
     */
    private fun ensureWindow(activity: ComponentActivity): MarqueeWindow? {
        window?.let { return it }
        val created = MarqueeWindow(activity)
        // A window that fails to attach is dropped without being stored, so the next refresh
        // builds a new one.
        if (!created.attach()) return null
        created.setOnPlaybackFinished { seqNo -> onPlaybackFinished(seqNo) }
        window = created
        // 通知宿主 Activity 胶囊已挂载
        onWindowAttached?.invoke()
        return created
    }

    /**
     * 返回当前应上屏的消息。优先级：
     * 1. 已在出槽中且仍可解析 → 保持不变；
     * 2. 否则取队列里第一条可解析的 dataType=3 消息。
     *
     * 无可用消息时返回 null。
     */
    private fun resolvePlayable(): Pair<ServerMessageItem, ServerMarqueeMessage>? {
        // 已有出槽消息且 parse 仍成功 → 继续出槽当前这条
        // 如果 parse 失败，清空当前播放状态
        val existing = playingItem
        if (existing != null) {
            // A current item that no longer parses is dropped without being consumed. If it is
            // still first in the queue, pickNextPlayable then consumes it.
            val reparsed = existing.parseMarqueeMessageOrNull()
            if (reparsed != null) {
                return existing to reparsed
            } else {
                playingItem = null
                playingProgressPx = 0f
                // 继续往下走，试图上一条新的 dataType=3 消息
            }
        }

        // 取第一条 dataType=3；如果 parse 失败要 consume 跳过并继续找下一条，
        // 直到找到合法的或队列里没 dataType=3 了。防止一条坏数据把队列堵死
        val next = pickNextPlayable() ?: return null
        playingItem = next.first
        playingProgressPx = 0f
        return next
    }

    /**
     * 从队列里挑一条可以被解析成 [ServerMarqueeMessage] 的 dataType=3 消息返回；
     * 解析失败的消息会被 consume 掉，然后继续找下一条，
     * 直到找到第一条合法的或队列里没 dataType=3 了。
     *
     * 不改 [playingItem]，由调用方统一写状态。
     */
    private fun pickNextPlayable(): Pair<ServerMessageItem, ServerMarqueeMessage>? {
        // The queue is re-read on each pass because consumeMessage changes messageModel. The loop
        // ends on the first valid item or when no dataType 3 item is left.
        while (true) {
            val queue = serverMessageManager.messageModel.value ?: return null
            // Only the first dataType 3 item is tried; items of other types ahead of it are left
            // in the queue untouched.
            val candidate = queue.firstOrNull { it.dataType == ServerMessageDataType.MARQUEE_MESSAGE }
                ?: return null
            val parsed = candidate.parseMarqueeMessageOrNull()
            if (parsed != null) return candidate to parsed
            cloudGameLogger.d(TAG, "pickNextPlayable() invalid marquee, consume seq_no=${candidate.seqNo}")
            // consume 后重新读取队列
            serverMessageManager.consumeMessage(candidate)
        }
    }

    /**
     * 单条消息播完回调：
     * 1. 如果不是当前播放的消息，直接忽略；
     * 2. consume 当前消息并清空 playingItem，下一条由 liveData 事件驱动。
     */
    private fun onPlaybackFinished(seqNo: String) {
        val current = playingItem ?: return
        // Ignores a late callback for an item that was already replaced or removed from the queue.
        if (current.seqNo != seqNo) return
        cloudGameLogger.d(TAG, "onPlaybackFinished() seq_no=$seqNo")
        // 一条播完，下一条从头开始，重置偏移
        playingItem = null
        playingProgressPx = 0f
        // consume 后 liveData 通知再次触发 refresh，拿到下一条继续播放
        serverMessageManager.consumeMessage(current)
    }

    /**
     * 彻底释放 UI（换宿主 / detachHost 时调用）。
     *
     * 不走 [MarqueeWindow.stopAndFadeOut]，队列里的消息仍然保留，下次 attachHost 后会继续播放。
     */
    private fun releaseWindow() {
        val w = window ?: return
        window = null
        // release 返回当前播放进度，之后新 MarqueeWindow 会以这个 startOffset 续播
        playingProgressPx = w.release()
    }
}
