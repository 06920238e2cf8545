/*
 * Routes game-side two-motor vibration either to the SDK's native gamepad vibration or to the
 * phone motor, depending on which kind of device last produced input. Each input event is
 * classified by its device id, and the result is cached. A switch to a different known mode
 * updates inputMode and calls applyVibrationOwner. Vibration callbacks are dropped in GAMEPAD
 * mode; otherwise GameVibrationParams turns them into a 100 ms one-shot vibration on the
 * "GameVibration" executor. start sets the first owner from the connected gamepads, and release
 * resets to UNKNOWN and stops a running vibration; both clear the cache.
 */
package com.quadavio.cloud.cloudgame.gamepad

import android.os.SystemClock
import android.util.SparseArray
import android.view.InputDevice
import android.view.InputEvent
import android.view.MotionEvent
import com.quadavio.cloud.cloudgame.HGCloudGameSdk
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.tools.ThreadUtil
import com.quadavio.cloud.core.tools.VibrateUtil
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs

/**
 * 游戏振动路由器。
 *
 *
 * 根据游戏在线期间的输入模式切换振动所有权：纯手柄使用 SDK 侧原生振动；触屏/键鼠通过系统马达把
 * 游戏侧振动转换为 Android 振动。
 */
@Singleton
class GameVibrationManager @Inject constructor(
    private val vibrationSettings: GameVibrationSettings,
    private val gamepadManager: GamepadManager,
) {

    /** 本次系统振动预计结束的时间点（elapsedRealtime）。 */
    @Volatile
    private var vibrateEndTime: Long = 0L

    /**
     * Written by start, release and onInputEvent, and read by onGamePadVibration. Only GAMEPAD
     * changes how callbacks behave.
     */
    @Volatile
    private var inputMode: GameInputMode = GameInputMode.UNKNOWN

    /**
     * Every classification is cached per device id, UNKNOWN included, so a device is classified
     * once per session until start or release clears the cache.
     */
    private val inputModeCache = SparseArray<GameInputMode>()

    /**
     * 当前振动能力是否可用。由 [setVibrationSupported] 写入；为 false 时忽略振动回调与输入模式驱动的振动切换。
     */
    @Volatile
    private var isVibrationSupported = true

    /**
     * 更新振动能力是否可用。
     */
    fun setVibrationSupported(supported: Boolean) {
        cloudGameLogger.d(TAG, "setVibrationSupported() supported=$supported")
        isVibrationSupported = supported
    }

    /**
     * 按当前已连接手柄初始化振动所有权。
     */
    fun start() {
        // If vibration is unsupported or no gamepad is connected, the mode starts as UNKNOWN, so
        // applyVibrationOwner turns SDK native vibration off.
        inputMode =
            if (isVibrationSupported && gamepadManager.hasConnectedGamepad()) {
                GameInputMode.GAMEPAD
            } else {
                GameInputMode.UNKNOWN
            }
        inputModeCache.clear()
        applyVibrationOwner(inputMode)
    }

    fun release() {
        inputMode = GameInputMode.UNKNOWN
        inputModeCache.clear()
        // The stop goes through the same named executor as the vibration callbacks, not the
        // calling thread.
        ThreadUtil.executeSerial(VIBRATE_EXECUTOR_NAME) { stopIfVibrating() }
    }

    fun onInputEvent(event: InputEvent?) {
        // 振动能力不可用时忽略输入模式切换。
        if (!isVibrationSupported) return
        event ?: return
        val mode = resolveMode(event)

        // UNKNOWN events never change ownership. A repeat of the current mode skips the SDK call.
        if (mode == GameInputMode.UNKNOWN || mode == inputMode) return
        // A motion event can move ownership to GAMEPAD only when some axis is past 0.2: a stick
        // resting at 0.1 keeps touch in control. Gamepad key events switch at once.
        if (
            mode == GameInputMode.GAMEPAD &&
            event is MotionEvent &&
            !hasActiveGamepadAxis { event.getAxisValue(it) }
        ) {
            return  // 手柄摇杆噪声，忽略
        }
        inputMode = mode
        applyVibrationOwner(mode)
    }

    fun onGamePadVibration(leftMotorSpeed: Int, rightMotorSpeed: Int) {
        // 振动能力不可用时忽略；手柄模式下由 SDK 原生振动处理，无需转换。
        if (!isVibrationSupported) return
        if (inputMode == GameInputMode.GAMEPAD) return

        ThreadUtil.executeSerial(VIBRATE_EXECUTOR_NAME) {
            // Both speeds at zero or below mean stop; for example, (0, 0) cancels any vibration
            // still within its window.
            if (leftMotorSpeed <= 0 && rightMotorSpeed <= 0) {
                stopIfVibrating()
                return@executeSerial
            }
            vibrate(vibrationSettings.params.toAmplitude(leftMotorSpeed, rightMotorSpeed))
        }
    }

    private fun vibrate(amplitude: Int) {
        VibrateUtil.vibrateOnce(
            ContextHolder.application,
            VIBRATE_DURATION_MS,
            amplitude
        )
        // Every vibration restarts the 100 ms window that stopIfVibrating checks.
        vibrateEndTime = SystemClock.elapsedRealtime() + VIBRATE_DURATION_MS
    }

    private fun stopIfVibrating() {
        // Once the window has passed, no cancel is sent. Zeroing the end time keeps a second stop
        // from cancelling again.
        if (SystemClock.elapsedRealtime() >= vibrateEndTime) return

        vibrateEndTime = 0L
        VibrateUtil.cancel(ContextHolder.application)
    }

    /**
     * 根据输入模式切换振动所有权：仅手柄模式开启 SDK 原生振动。
     */
    private fun applyVibrationOwner(mode: GameInputMode) {
        cloudGameLogger.d(TAG, "applyVibrationOwner() mode=$mode")
        HGCloudGameSdk.INSTANCE.openVibration(mode == GameInputMode.GAMEPAD)
    }

    private fun resolveMode(event: InputEvent): GameInputMode {
        val deviceId = event.deviceId
        inputModeCache[deviceId]?.let { return it }

        // Events without a device are not cached, so later events from that id are classified
        // again.
        val device = event.device ?: return GameInputMode.UNKNOWN
        return classify(device).also { inputModeCache.put(deviceId, it) }
    }

    private fun classify(device: InputDevice): GameInputMode {
        // The gamepad check comes first, so a gamepad that also reports a keyboard source counts
        // as GAMEPAD. Virtual devices can never change ownership.
        if (GamepadUtils.isGamepad(device)) return GameInputMode.GAMEPAD
        if (device.isVirtual) return GameInputMode.UNKNOWN

        val sources = device.sources
        // The branches are checked in order, so a device that reports both touchscreen and mouse
        // counts as TOUCH.
        return when {
            sources.hasSource(InputDevice.SOURCE_TOUCHSCREEN) -> GameInputMode.TOUCH
            sources.hasSource(InputDevice.SOURCE_STYLUS) -> GameInputMode.TOUCH
            sources.hasSource(InputDevice.SOURCE_MOUSE) -> GameInputMode.KEY_MOUSE
            // 仅字母键盘（KEYBOARD_TYPE_ALPHABETIC）视为键鼠。
            sources.hasSource(InputDevice.SOURCE_KEYBOARD) && device.keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC
                -> GameInputMode.KEY_MOUSE
            else -> GameInputMode.UNKNOWN
        }
    }

    /**
     * All bits of expected must be present: SOURCE_TOUCHSCREEN and SOURCE_MOUSE share the pointer
     * class bit, so matching any single bit would confuse them. Infix and binds tighter than ==.
     */
    private fun Int.hasSource(expected: Int): Boolean = this and expected == expected

    companion object {
        private const val TAG = "GameVibrationManager"
        private const val VIBRATE_DURATION_MS = 100L
        private const val VIBRATE_EXECUTOR_NAME = "GameVibration"
        private const val GAMEPAD_AXIS_NOISE_THRESHOLD = 0.2f

        private val GAMEPAD_AXES = intArrayOf(
            MotionEvent.AXIS_X,
            MotionEvent.AXIS_Y,
            MotionEvent.AXIS_Z,
            MotionEvent.AXIS_RX,
            MotionEvent.AXIS_RY,
            MotionEvent.AXIS_RZ,
            MotionEvent.AXIS_HAT_X,
            MotionEvent.AXIS_HAT_Y,
            MotionEvent.AXIS_LTRIGGER,
            MotionEvent.AXIS_RTRIGGER,
            MotionEvent.AXIS_BRAKE,
            MotionEvent.AXIS_GAS,
        )

        /**
         * Reads the axes through a function. It returns true when any of the 12 listed axes
         * exceeds 0.2 in magnitude, for example a trigger at 0.3.
         */
        internal fun hasActiveGamepadAxis(axisValue: (Int) -> Float): Boolean {
            val threshold = GAMEPAD_AXIS_NOISE_THRESHOLD
            return GAMEPAD_AXES.any { abs(axisValue(it)) > threshold }
        }
    }
}
