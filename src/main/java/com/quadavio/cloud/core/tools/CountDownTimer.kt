/*
 * Wraps android.os.CountDownTimer so callers receive ticks and completion through
 * OnCountDownListener.
 */
package com.quadavio.cloud.core.tools

/**
 * 倒计时工具
 * @param totalTime 总计时时间（单位：毫秒）
 * @param intervalTime 间隔时间（单位：毫秒）
 * @property listener OnCountDownListener 回调接口
 */
class CountDownTimer(
    private val totalTime: Long,
    private val intervalTime: Long,
    private val listener: OnCountDownListener
) {
    private var countDownTimer: android.os.CountDownTimer? = null

    fun start() {
        // Each start builds a new platform timer and keeps only the latest one in countDownTimer,
        // so cancel stops just that one.
        countDownTimer = object : android.os.CountDownTimer(totalTime, intervalTime) {
            override fun onTick(millisUntilFinished: Long) {
                listener.onTick(millisUntilFinished)
            }

            override fun onFinish() {
                listener.onFinish()
            }

        }.start()
    }

    fun cancel() {
        // Calling cancel before start does nothing.
        countDownTimer?.cancel()
    }

    interface OnCountDownListener {
        fun onTick(millisUntilFinished: Long) // 计时中回调
        fun onFinish() // 计时完成回调
    }
}
