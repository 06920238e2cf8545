/*
 * Listens to the device gravity sensor on its own HandlerThread and forwards normalized,
 * orientation-corrected x/y/z values to the game as high-frequency sensor data. The listener is
 * registered only while three flags (gravity supported, sending enabled, foreground) are all true,
 * and every setter and the resume and pause hooks re-check them through updateListenerState.
 * Events are throttled to one report per frame interval derived from the saved FPS setting. An
 * event is also dropped when no axis moved more than a small epsilon, and each accepted report is
 * handed to a named serial executor for sending.
 */
package com.quadavio.cloud.cloudgame.view

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import com.quadavio.cloud.cloudgame.GameSettingHelper
import com.quadavio.cloud.cloudgame.HGCloudGameSdk
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.core.model.CloudCallResultCode
import com.quadavio.cloud.core.model.CloudGlobalEvent
import com.quadavio.cloud.core.tools.DeviceUtils
import com.quadavio.cloud.core.tools.ThreadUtil
import com.quadavio.cloud.core.tools.data.HawkWrapper
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * 采集重力传感器数据并按帧间隔上报给游戏。
 */
class GravitySensorReporter(
    context: Context
) : SensorEventListener {

    private val uiContext: Context = context

    @Volatile
    private var isListening: Boolean = false

    @Volatile
    private var isGravitySupported: Boolean = false

    @Volatile
    private var isSendGravity: Boolean = false

    @Volatile
    private var isForeground: Boolean = true

    /**
     * Starts from the default FPS and is refreshed from the saved setting on each
     * setGravitySupported call; it is used both as the sampling period and as the report throttle.
     */
    @Volatile
    private var frameIntervalMs: Long = intervalForFps(GameSettingHelper.DEFAULT_FPS)
    /**
     * Reset to 0 on unregister, so the first event after re-registering is never throttled.
     */
    private var lastReportTime: Long = 0L

    private var sensorThread: HandlerThread? = null
    private var sensorHandler: Handler? = null

    /**
     * These hold the last reported vector for the change check and are not reset on unregister, so
     * a resumed listener still skips values equal to the last one sent.
     */
    private var hasLastValue: Boolean = false
    private var lastX: Float = 0f
    private var lastY: Float = 0f
    private var lastZ: Float = 0f

    private val sensorManager: SensorManager? =
        context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val gravitySensor: Sensor? =
        sensorManager?.getDefaultSensor(Sensor.TYPE_GRAVITY)

    fun setGravitySupported(supported: Boolean) {
        isGravitySupported = supported
        // A changed FPS setting is picked up only here: the throttle uses it at once, but an
        // already registered listener keeps its old sampling period until it is registered again.
        frameIntervalMs = intervalForFps(
            (HawkWrapper.get("SETTING_FPS", GameSettingHelper.DEFAULT_FPS) as Number).toInt()
        )
        updateListenerState()
    }

    fun setSendGravity(enable: Boolean) {
        // A repeated value returns early, so redundant toggles neither log nor re-evaluate the
        // listener.
        if (isSendGravity == enable) return
        isSendGravity = enable
        cloudGameLogger.d(TAG, "setSendGravity() enable=$enable")
        updateListenerState()
    }

    fun onResume() {
        isForeground = true
        updateListenerState()
    }

    fun onPause() {
        isForeground = false
        updateListenerState()
    }

    fun release() {
        // Clearing the flag makes updateListenerState unregister before the handler thread is
        // quit; with sensorThread nulled, a later registration creates a fresh thread.
        isGravitySupported = false
        updateListenerState()
        sensorThread?.quitSafely()
        sensorThread = null
        sensorHandler = null
    }

    private fun updateListenerState() {
        if (isGravitySupported && isSendGravity && isForeground) {
            registerListener()
        } else {
            unregisterListener()
        }
    }

    private fun registerListener() {
        if (isListening) return
        val manager = sensorManager
        val sensor = gravitySensor
        if (manager == null || sensor == null) {
            cloudGameLogger.e(TAG, "registerListener() gravity sensor unavailable")
            return
        }
        // The thread is created lazily once and reused across pause and resume; only release()
        // quits it.
        if (sensorThread == null) {
            sensorThread = HandlerThread("GravitySensor").apply { start() }
            sensorHandler = Handler(sensorThread!!.looper)
        }
        // The interval is in milliseconds and the sampling period is in microseconds, e.g. 60 fps
        // gives 16 ms, which becomes 16000 µs.
        val samplingPeriodUs = (frameIntervalMs * 1000).toInt()
        manager.registerListener(this, sensor, samplingPeriodUs, sensorHandler)
        isListening = true
        cloudGameLogger.d(TAG, "registerListener() samplingPeriodUs=$samplingPeriodUs")
    }

    private fun unregisterListener() {
        if (!isListening) return
        sensorManager?.unregisterListener(this)
        isListening = false
        lastReportTime = 0L
        cloudGameLogger.d(TAG, "unregisterListener()")
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null || event.sensor?.type != Sensor.TYPE_GRAVITY) return
        if (!isSendGravity) return
        val now = SystemClock.elapsedRealtime()
        if (now - lastReportTime < frameIntervalMs) return
        // Scales the vector to unit length, e.g. (0, 0, 9.8) becomes (0, 0, 1); a zero vector is
        // returned unchanged to avoid dividing by zero.
        val (rawX, rawY, rawZ) = normalize(
            event.values[0],
            event.values[1],
            event.values[2]
        )
        val (x, y, z) = correctByOrientation(rawX, rawY, rawZ)
        // A dropped unchanged event does not advance lastReportTime, so the next event is checked
        // again straight away.
        if (hasLastValue) {
            val unchanged = abs(x - lastX) <= GRAVITY_EPSILON &&
                abs(y - lastY) <= GRAVITY_EPSILON &&
                abs(z - lastZ) <= GRAVITY_EPSILON
            if (unchanged) return
        }
        lastReportTime = now
        hasLastValue = true
        lastX = x
        lastY = y
        lastZ = z
        report(x, y, z)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private fun normalize(x: Float, y: Float, z: Float): Triple<Float, Float, Float> {
        val length = sqrt(x * x + y * y + z * z)
        if (length == 0f) return Triple(x, y, z)
        return Triple(x / length, y / length, z / length)
    }

    private fun correctByOrientation(x: Float, y: Float, z: Float): Triple<Float, Float, Float> {
        // The orientation is read from the UI context for every accepted event, on the sensor
        // thread.
        val orientation = DeviceUtils.getScreenOrientation(uiContext)
        return correctGravityByOrientation(orientation, x, y, z)
    }

    private fun report(x: Float, y: Float, z: Float) {
        ThreadUtil.executeSerial(REPORT_EXECUTOR_NAME) { doReport(x, y, z) }
    }

    private fun doReport(x: Float, y: Float, z: Float) {
        try {
            val gravity = JSONObject().apply {
                put(KEY_X, x)
                put(KEY_Y, y)
                put(KEY_Z, z)
            }
            val values = JSONObject().apply {
                put(KEY_GRAVITY, gravity)
            }
            // The payload shape is {"gravity":{"x":…,"y":…,"z":…}}.
            HGCloudGameSdk.INSTANCE.sendHighFqDataToGame(
                CloudGlobalEvent.SensorEvent.key,
                true,
                0,
                values,
                CloudCallResultCode.SUCCESS
            )
        } catch (exception: Exception) {
            // Errors from building JSON or sending are logged and swallowed, so one failed report
            // does not stop later ones.
            cloudGameLogger.e(TAG, "report() error=${exception.message}")
        }
    }

    /**
     * A non-positive fps falls back to the default, and integer division truncates, so 60 fps
     * gives 16 ms, not 16.67.
     */
    private fun intervalForFps(fps: Int): Long {
        val targetFps = if (fps > 0) fps else GameSettingHelper.DEFAULT_FPS
        return 1000L / targetFps
    }

    companion object {
        private const val TAG = "GravitySensorReporter"
        private const val REPORT_EXECUTOR_NAME = "GravitySensorReport"
        private const val GRAVITY_EPSILON = 0.001f
        private const val KEY_GRAVITY = "gravity"
        private const val KEY_X = "x"
        private const val KEY_Y = "y"
        private const val KEY_Z = "z"
    }
}
