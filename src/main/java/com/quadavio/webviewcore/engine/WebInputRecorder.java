/*
 * Turns raw Android touch, generic-motion and key events, plus IME layout changes, into coarse
 * input records. Each record goes through emit, which writes a log line and forwards type, source
 * and detail to an optional Listener. Touch events between ACTION_DOWN and UP or CANCEL build up
 * one gesture, which is then classified. Wheel and hover bursts are grouped by idle gaps, and
 * gamepad axes report only dead-zone crossings. IME visibility comes from a global layout listener
 * on the view given to start, and typing sessions are built from onImeActivity calls using delayed
 * runnables on a main-looper Handler. Every record entry point does nothing until start, and stop
 * flushes open hover and typing sessions before clearing state.
 */
package com.quadavio.webviewcore.engine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

import com.quadavio.webviewcore.log.ULog;

/**
 * WebView 触摸 / 鼠标 / 键盘 / 手柄输入记录器。
 *
 * <p>专门负责"输入动作"这一类用户操作, 包括:
 * <ul>
 *     <li>触摸：{@code tap}, {@code long_press}, {@code drag}, {@code multi_touch}, {@code touch_cancel};</li>
 *     <li>鼠标 / 手写笔：{@code move_start}, {@code move_end}（悬停）, {@code wheel};</li>
 *     <li>输入法：{@code ime_show}, {@code ime_hide}, {@code ime_commit},
 *         {@code ime_typing_start}, {@code ime_typing}, {@code ime_typing_end}（仅记录时长与次数）。</li>
 *     <li>键盘：{@code dpad_key}, {@code keyboard_key}, {@code key}。</li>
 *     <li>手柄：{@code gamepad_key}, {@code stick_left/right},
 *         {@code dpad_hat}, {@code trigger_left/right}。</li>
 * </ul>
 * 文本输入类动作不记录输入内容, 仅记录事件类型、时长与次数。
 *
 * <p>记录器不直接对接后端, 只通过 {@link Listener} 把事件交出, 同时写入本地日志。
 *
 * <p><b>线程要求：</b>{@link #start(View)} / {@link #stop()} 与所有 {@code record*} 事件入口
 * 应在主线程调用（状态字段无同步）。
 */
public class WebInputRecorder {

    /**
     * Tag for every local log line, including listener failures.
     */
    private static final String TAG = "WebInput";

    /** 鼠标滚轮连续事件归组空闲阈值（毫秒）。 */
    private static final long WHEEL_IDLE_MS = 400;

    /** 鼠标悬停 (hover) 连续移动判定空闲阈值（毫秒）。 */
    private static final long HOVER_IDLE_MS = 500;

    /** 手柄摇杆死区半径, 扳机也以此为激活阈值。 */
    private static final float JOYSTICK_DEAD_ZONE = 0.25f;

    /**
     * 输入法虚拟键盘显示时占屏幕高度的最小比例（布局法判定）。
     */
    private static final float IME_HEIGHT_RATIO = 0.15f;

    /**
     * 无任何内容输入事件达到该空闲阈值（毫秒）后,
     * 认为本次"内容输入"结束, 上报 {@code ime_typing_end}（含总耗时与次数）。
     */
    private static final long IME_TYPING_IDLE_MS = 1500;

    /**
     * {@code ime_typing} 周期上报间隔（毫秒）。
     * 内容输入进行中按该间隔上报一次累计耗时与次数。
     */
    private static final long IME_TYPING_REPORT_INTERVAL_MS = 5000;

    /** 结果上报回调。 */
    public interface Listener {
        /**
         * 输入事件回调。
         *
         * @param type   事件类型（例如 tap, drag, multi_touch, dpad_key）
         * @param source 事件来源（finger/touch/mouse/stylus/eraser/ime/dpad/keyboard/gamepad/virtual/other）
         * @param detail 附加描述（仅包含动作类型/时长/次数/键码等, 不含输入文本）
         */
        void onInputRecord(String type, String source, String detail);
    }

    /**
     * Read once into a local in emit; when null, records are only logged.
     */
    private Listener listener;
    /**
     * Bound to the main looper, so every delayed runnable and every post from onImeActivity runs
     * on the main thread, whatever thread built the recorder.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because onImeActivity may read it off the main thread before posting; the posted
     * handler checks it again.
     */
    private volatile boolean running = false;

    /**
     * Scaled slop in pixels, squared and compared against the squared displacement from the down
     * point.
     */
    private final int touchSlop;
    /**
     * An UP at or after this many milliseconds, with no slop crossing and a single pointer, is
     * classed as long_press.
     */
    private final int longPressTimeout;

    /**
     * Position of pointer index 0 at ACTION_DOWN, used as the origin for the slop test.
     */
    private float downX;
    private float downY;
    /**
     * Event-clock time of ACTION_DOWN; the gesture duration is the UP or CANCEL event time minus
     * this.
     */
    private long downTime;
    /** 按下时的鼠标按键状态。 */
    private int downButtonState;
    /** 一次手势过程中同时出现过的最大手指数。 */
    private int maxPointerCount;
    /** 一次手势过程中位移是否超出 touchSlop（区分点按与拖动）。 */
    private boolean movedBeyondSlop;

    /**
     * Zero after resetState; the gap is measured from the previous scroll event, not from the
     * start of the burst.
     */
    private long lastWheelEventTime;

    // ---- 鼠标悬停（hover move）合并状态 ----
    private boolean hovering;
    /**
     * Event-clock time of the first hover event in the current segment.
     */
    private long hoverStartTime;
    /**
     * Time of the latest hover event; move_end duration runs up to this, not to when the idle
     * timer fires.
     */
    private long hoverLastEventTime;
    private int hoverEventCount;
    private String hoverSource;
    /**
     * Kept as one instance so removeCallbacks can match it; a fresh method reference would be a
     * different object.
     */
    private final Runnable hoverIdleRunnable = this::endHover;

    /**
     * Last reported IME state; ime_show and ime_hide are emitted only when it changes.
     */
    private boolean imeVisible;
    private View imeObservedView;
    /**
     * Held in a field so stop removes the same listener instance that start added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener imeLayoutListener =
            this::checkImeVisibility;

    /**
     * Each flag remembers whether that axis was outside the dead zone on the previous joystick
     * event.
     */
    private boolean leftStickActive;
    private boolean rightStickActive;
    private boolean hatActive;
    private boolean leftTriggerActive;
    private boolean rightTriggerActive;

    // ---- 输入法内容输入聚合 ----
    /** 当前内容输入是否进行中。 */
    private boolean imeTyping;
    /**
     * uptimeMillis when the current typing session began.
     */
    private long imeTypingStartTime;
    /**
     * uptimeMillis of the latest activity; ime_typing_end duration runs up to this.
     */
    private long imeLastActivityTime;
    /** 当前内容输入会话累计事件次数（所有内容输入事件均累加）。 */
    private int imeTypingTotalCount;
    /** 当前 5 秒上报窗口内的事件次数（周期上报后清零）。 */
    private int imeTypingIntervalCount;
    /**
     * Both runnables are fields so removeCallbacks can cancel the exact instances that were
     * posted.
     */
    private final Runnable imeTypingIdleRunnable = this::endImeTyping;
    private final Runnable imeTypingReportRunnable = this::reportImeTyping;

    /**
     * Touch slop is scaled for the context's display density; the long-press timeout is a static
     * system value.
     */
    public WebInputRecorder(Context context) {
        ViewConfiguration cfg = ViewConfiguration.get(context);
        this.touchSlop = cfg.getScaledTouchSlop();
        this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 启动记录器。重复调用无副作用。
     *
     * @param imeObserveView 用于监听 IME 可见性的 View。传 null 时跳过 IME 显隐监听。
     */
    public void start(View imeObserveView) {
        // Returns early on a repeat call, so the layout listener is never added twice.
        if (running) return;
        running = true;
        // Clears counters and flags only; down position and time are overwritten at the next
        // ACTION_DOWN.
        resetState();
        if (imeObserveView != null) {
            this.imeObservedView = imeObserveView;
            // Seeded from the current state so the first layout pass does not report ime_show for
            // a keyboard that was already open.
            this.imeVisible = isImeVisible(imeObserveView);
            imeObserveView.getViewTreeObserver().addOnGlobalLayoutListener(imeLayoutListener);
        }
        ULog.d(TAG, "input recorder started");
        UserActionMonitor.onRecorderStarted();
    }

    public void stop() {
        if (!running) return;
        // Cleared first so new record calls are rejected; emit does not check running, so the
        // flush events below are still delivered.
        running = false;

        // 收尾未完成的 IME 内容输入聚合事件，避免丢失最后一段。
        mainHandler.removeCallbacks(imeTypingIdleRunnable);
        mainHandler.removeCallbacks(imeTypingReportRunnable);
        // Emits the final ime_typing_end with the count gathered so far.
        if (imeTyping) endImeTyping();

        // 收尾尚未结束的悬停, 避免丢失移动耗时/次数。
        mainHandler.removeCallbacks(hoverIdleRunnable);
        if (hovering) endHover();

        if (imeObservedView != null) {
            ViewTreeObserver vto = imeObservedView.getViewTreeObserver();
            // Removing a listener from a ViewTreeObserver that is no longer alive throws
            // IllegalStateException, so that case is skipped.
            if (vto.isAlive()) vto.removeOnGlobalLayoutListener(imeLayoutListener);
            imeObservedView = null;
        }
        // Runs after the flush, so the closing events still see their counters.
        resetState();
        ULog.d(TAG, "input recorder stopped");
        UserActionMonitor.onRecorderStopped();
    }

    private void resetState() {
        maxPointerCount = 0;
        movedBeyondSlop = false;
        lastWheelEventTime = 0;
        hovering = false;
        hoverEventCount = 0;
        leftStickActive = false;
        rightStickActive = false;
        hatActive = false;
        leftTriggerActive = false;
        rightTriggerActive = false;
        imeTyping = false;
        imeTypingTotalCount = 0;
        imeTypingIntervalCount = 0;
    }

    // ---------------------------------------------------------------- 触摸

    /**
     * 记录触摸事件 (ACTION_DOWN / POINTER_DOWN / MOVE / UP / CANCEL)。
     */
    public void recordTouch(MotionEvent ev) {
        // Ignored while stopped or when given null.
        if (!running || ev == null) return;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                downButtonState = ev.getButtonState();
                // Starts a new gesture; without this the count from the previous gesture would
                // carry over.
                maxPointerCount = 1;
                movedBeyondSlop = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // getPointerCount on POINTER_DOWN includes the new pointer, so a second finger
                // makes the count 2.
                maxPointerCount = Math.max(maxPointerCount, ev.getPointerCount());
                break;
            case MotionEvent.ACTION_MOVE:
                // Tested only until the first crossing; after that the gesture stays a drag even
                // if the pointer returns. Only pointer index 0 is measured.
                if (!movedBeyondSlop) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // A squared comparison avoids sqrt. Example: slop 8 gives a limit of 64; dx=6,
                    // dy=6 gives 72, so the gesture becomes a drag.
                    if (dx * dx + dy * dy > touchSlop * touchSlop) {
                        movedBeyondSlop = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                emitTouchGesture(ev);
                // Reset after emitting so a stray MOVE before the next DOWN cannot mark it as
                // dragged.
                maxPointerCount = 0;
                movedBeyondSlop = false;
                break;
            default:
                break;
        }
    }

    private void emitTouchGesture(MotionEvent ev) {
        // Uses downTime from the last ACTION_DOWN this recorder saw.
        long duration = ev.getEventTime() - downTime;

        // The tool type of pointer index 0 on the final event decides the source label.
        int toolType = ev.getToolType(0);
        String source = toolTypeName(toolType);

        String type;
        // Priority is cancel, then multi-touch, then drag, then long press. A single finger held
        // for 600 ms that moved past the slop is reported as drag, not long_press.
        if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            type = "touch_cancel";
        } else if (maxPointerCount > 1) {
            type = "multi_touch";
        } else if (movedBeyondSlop) {
            type = "drag";
        } else if (duration >= longPressTimeout) {
            type = "long_press";
        } else {
            type = "tap";
        }

        StringBuilder detail = new StringBuilder()
                .append("duration=").append(duration).append("ms")
                .append(" pointers=").append(maxPointerCount);
        
        // The button comes from the state saved at DOWN, because by UP the button has already been
        // released.
        if ("mouse".equals(source)) {
            detail.append(" button=").append(mouseButtonName(downButtonState));
        }

        emit(type, source, detail.toString());
    }

    /**
     * Any tool type not listed, including TOOL_TYPE_UNKNOWN, is labelled "touch".
     */
    private static String toolTypeName(int toolType) {
        switch (toolType) {
            case MotionEvent.TOOL_TYPE_MOUSE: return "mouse";
            case MotionEvent.TOOL_TYPE_STYLUS: return "stylus";
            case MotionEvent.TOOL_TYPE_ERASER: return "eraser";
            case MotionEvent.TOOL_TYPE_FINGER: return "finger";
            default: return "touch";
        }
    }

    /**
     * When several buttons are pressed, secondary wins over tertiary, which wins over primary;
     * primary plus secondary gives "secondary". No bit set gives "released".
     */
    private static String mouseButtonName(int buttonState) {
        if ((buttonState & MotionEvent.BUTTON_SECONDARY) != 0) return "secondary";
        if ((buttonState & MotionEvent.BUTTON_TERTIARY) != 0) return "tertiary";
        if ((buttonState & MotionEvent.BUTTON_PRIMARY) != 0) return "primary";
        return "released";
    }

    // -------------------------------------------------------- 鼠标滚轮 / 手柄运动量

    /**
     * 记录通用运动事件：鼠标/手写笔悬停、滚轮与手柄摇杆/扳机。
     */
    public void recordGenericMotion(MotionEvent ev) {
        if (!running || ev == null) return;
        int source = ev.getSource();
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
                // Hover from finger tool types is not counted.
                if (isPointerHoverTool(ev)) recordHoverMove(ev);
                break;
            case MotionEvent.ACTION_SCROLL:
                recordWheel(ev);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                // Ends the segment at once and cancels the pending idle timer so move_end is not
                // emitted late.
                if (hovering && isPointerHoverTool(ev)) {
                    mainHandler.removeCallbacks(hoverIdleRunnable);
                    endHover();
                }
                break;
            default:
                // Full-mask comparison because these source constants carry class bits as well;
                // only ACTION_MOVE from such a source is read as axis data.
                if (((source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                        || (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
                        && action == MotionEvent.ACTION_MOVE) {
                    recordJoystick(ev);
                }
                break;
        }
    }

    /** 悬停只统计鼠标、手写笔与橡皮擦。 */
    private static boolean isPointerHoverTool(MotionEvent ev) {
        int toolType = ev.getToolType(0);
        return toolType == MotionEvent.TOOL_TYPE_MOUSE
                || toolType == MotionEvent.TOOL_TYPE_STYLUS
                || toolType == MotionEvent.TOOL_TYPE_ERASER;
    }

    /**
     * 记录鼠标滚轮。连续滚动按空闲阈值归组为一次 wheel 事件。
     */
    private void recordWheel(MotionEvent ev) {
        // Burst example: scrolls at 1000, 1200 and 1500 ms give one wheel record; the next at 2000
        // ms (a 500 ms gap, over 400) gives another. No end record is emitted for a burst.
        long now = ev.getEventTime();
        boolean newBurst = now - lastWheelEventTime > WHEEL_IDLE_MS;
        lastWheelEventTime = now;
        if (newBurst) emit("wheel", "mouse", "");
    }

    /**
     * 记录鼠标悬停（hover move，尚无按键触摸）。
     * <p>
     * 连续悬停移动按空闲阈值合并为一段，
     * 上报移动开始与结束（含总耗时与总次数）。
     */
    private void recordHoverMove(MotionEvent ev) {
        // Event time sets the duration, while the idle timer runs on the Handler's uptime clock.
        long now = ev.getEventTime();
        if (!hovering) {
            hovering = true;
            hoverSource = toolTypeName(ev.getToolType(0));
            hoverStartTime = now;
            hoverEventCount = 0;
            // move_start is emitted once per segment, on its first event.
            emit("move_start", hoverSource, "");
        }
        hoverLastEventTime = now;
        hoverEventCount++;
        // 悬停结束由空闲计时器判定。
        mainHandler.removeCallbacks(hoverIdleRunnable);
        // Re-arming on every event means endHover fires 500 ms after the last hover event.
        mainHandler.postDelayed(hoverIdleRunnable, HOVER_IDLE_MS);
    }

    private void endHover() {
        if (!hovering) return;
        hovering = false;
        // A segment with a single event reports duration=0ms events=1.
        long duration = hoverLastEventTime - hoverStartTime;
        emit("move_end", hoverSource,
                "duration=" + Math.max(0, duration) + "ms"
                        + " events=" + hoverEventCount);
        hoverEventCount = 0;
    }

    /**
     * 记录手柄摇杆、方向帽与扳机的激活状态变化。
     * <p>
     * 仅在单个轴在死区内/外切换时发射一次 start/end 事件（不携带数值），
     * 持续处于同一状态时不重复上报。
     */
    private void recordJoystick(MotionEvent ev) {
        float lx = ev.getAxisValue(MotionEvent.AXIS_X);
        float ly = ev.getAxisValue(MotionEvent.AXIS_Y);
        float rx = ev.getAxisValue(MotionEvent.AXIS_Z);
        float ry = ev.getAxisValue(MotionEvent.AXIS_RZ);
        float hx = ev.getAxisValue(MotionEvent.AXIS_HAT_X);
        float hy = ev.getAxisValue(MotionEvent.AXIS_HAT_Y);
        // Either axis can drive a trigger, so the larger of LTRIGGER and BRAKE is used; the right
        // side does the same with RTRIGGER and GAS.
        float rawLt = ev.getAxisValue(MotionEvent.AXIS_LTRIGGER);
        float rawLt2 = ev.getAxisValue(MotionEvent.AXIS_BRAKE);
        float lt = Math.max(rawLt, rawLt2);
        float rawRt = ev.getAxisValue(MotionEvent.AXIS_RTRIGGER);
        float rawRt2 = ev.getAxisValue(MotionEvent.AXIS_GAS);
        float rt = Math.max(rawRt, rawRt2);

        // The returned value becomes the new state, so a record is emitted only on a crossing.
        leftStickActive = updateAxisState("stick_left", leftStickActive, isBeyondDeadZone(lx, ly));
        rightStickActive = updateAxisState("stick_right", rightStickActive, isBeyondDeadZone(rx, ry));
        hatActive = updateAxisState("dpad_hat", hatActive, isBeyondDeadZone(hx, hy));
        // Triggers are single axes compared directly with 0.25, while sticks and the hat use a
        // circular test.
        leftTriggerActive = updateAxisState("trigger_left", leftTriggerActive, lt > JOYSTICK_DEAD_ZONE);
        rightTriggerActive = updateAxisState("trigger_right", rightTriggerActive, rt > JOYSTICK_DEAD_ZONE);
    }

    /**
     * Emits start on entry into the active state and end on exit; returns the new state for the
     * caller to store.
     */
    private boolean updateAxisState(String type, boolean wasActive, boolean isActive) {
        if (wasActive != isActive) {
            emit(type, "gamepad", isActive ? "start" : "end");
        }
        return isActive;
    }

    // ---------------------------------------------------------------- 键盘 / IME / 手柄

    /**
     * 记录键盘按键。
     * <p>
     * 不记录输入内容；ACTION_MULTIPLE 提交仅记录字符数。
     */
    public void recordKey(KeyEvent ev) {
        if (!running || ev == null) return;
        int action = ev.getAction();

        // ACTION_MULTIPLE can carry committed text; only its length is logged, and this return
        // comes before the repeat filter below.
        if (action == KeyEvent.ACTION_MULTIPLE) {
            CharSequence chars = ev.getCharacters();
            emit("ime_commit", "ime", "length=" + (chars == null ? 0 : chars.length()));
            return;
        }

        // Only the first DOWN of a press counts; auto-repeats and UP events are dropped.
        if (action != KeyEvent.ACTION_DOWN || ev.getRepeatCount() != 0) return;

        int keyCode = ev.getKeyCode();
        int source = ev.getSource();
        InputDevice device = ev.getDevice();

        String type;
        String sourceLabel;
        // Gamepad is tested first, so a controller's D-pad buttons count as gamepad_key even when
        // the source also has DPAD bits.
        if (KeyEvent.isGamepadButton(keyCode)
                || (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            type = "gamepad_key";
            sourceLabel = "gamepad";
        } else if ((source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
            type = "dpad_key";
            sourceLabel = "dpad";
        } else if (device != null && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC
                && (source & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) {
            type = "keyboard_key";
            sourceLabel = "keyboard";
        } else {
            type = "key";
            // A null device or the virtual keyboard id gives "virtual"; any other device gives
            // "other".
            sourceLabel = device == null ? "virtual" : (ev.getDeviceId() == KeyCharacterMap.VIRTUAL_KEYBOARD ? "virtual" : "other");
        }

        // The detail holds the key code, scan code and device name, never the typed characters.
        StringBuilder detail = new StringBuilder()
                .append("keyCode=").append(keyCode)
                .append(" scanCode=").append(ev.getScanCode())
                .append(" device=").append(device == null ? "null" : device.getName());
        emit(type, sourceLabel, detail.toString());
    }

    // ------------------------------------------------------------------- IME

    private void checkImeVisibility() {
        // Called on every global layout pass, so it exits early when stopped or when no view is
        // being watched.
        if (!running || imeObservedView == null) return;
        boolean visible = isImeVisible(imeObservedView);
        if (visible == imeVisible) return;
        imeVisible = visible;
        emit(visible ? "ime_show" : "ime_hide", "ime", "");
    }

    /** 当前 IME 是否可见（布局变化回调维护）。 */
    public boolean isImeVisible() {
        return imeVisible;
    }

    /**
     * 记录一次内容输入活动。
     * <p>
     * 按"一段连续输入"聚合：无活动达 {@link #IME_TYPING_IDLE_MS} 毫秒后
     * 上报 {@code ime_typing_end}（含总耗时与总次数）。
     * 不接受、不记录任何文本内容，仅记录时长与次数。
     *
     * <p>允许任一线程调用：非主线程时 post 到主线程执行。
     */
    public void onImeActivity() {
        // Quick check on the calling thread; handleImeActivityOnMain checks again after the post.
        if (!running) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleImeActivityOnMain();
        } else {
            // Posting keeps all typing-session state on the main thread, in call order.
            mainHandler.post(this::handleImeActivityOnMain);
        }
    }

    private void handleImeActivityOnMain() {
        if (!running) return;
        // uptimeMillis matches the Handler clock that drives the idle and report timers.
        long now = SystemClock.uptimeMillis();
        if (!imeTyping) {
            imeTyping = true;
            imeTypingStartTime = now;
            imeTypingTotalCount = 0;
            imeTypingIntervalCount = 0;
            emit("ime_typing_start", "ime", "");
            // Scheduled once per session; reportImeTyping then schedules itself again every 5 s.
            mainHandler.postDelayed(imeTypingReportRunnable, IME_TYPING_REPORT_INTERVAL_MS);
        }
        imeLastActivityTime = now;
        imeTypingTotalCount++;
        imeTypingIntervalCount++;
        mainHandler.removeCallbacks(imeTypingIdleRunnable);
        // Each activity pushes the end back. Example: activity at 0, 400 and 900 ms ends the
        // session near 2400 ms with duration=900ms total=3.
        mainHandler.postDelayed(imeTypingIdleRunnable, IME_TYPING_IDLE_MS);
    }

    private void reportImeTyping() {
        if (!imeTyping) return;
        long now = SystemClock.uptimeMillis();
        // elapsed runs from session start to now, actions counts events since the previous report,
        // and total counts the whole session.
        String detail = "elapsed=" + (now - imeTypingStartTime) + "ms"
                + " actions=" + imeTypingIntervalCount
                + " total=" + imeTypingTotalCount;
        emit("ime_typing", "ime", detail);
        imeTypingIntervalCount = 0;
        // The chain stops when endImeTyping removes this runnable or when imeTyping is false at
        // the next run.
        mainHandler.postDelayed(imeTypingReportRunnable, IME_TYPING_REPORT_INTERVAL_MS);
    }

    private void endImeTyping() {
        if (!imeTyping) return;
        imeTyping = false;
        // Both timers are cancelled here, so calls from stop and from the idle timer do the same
        // work.
        mainHandler.removeCallbacks(imeTypingReportRunnable);
        mainHandler.removeCallbacks(imeTypingIdleRunnable);
        emit("ime_typing_end", "ime",
                "duration=" + Math.max(0, imeLastActivityTime - imeTypingStartTime) + "ms"
                        + " total=" + imeTypingTotalCount);
        imeTypingTotalCount = 0;
        imeTypingIntervalCount = 0;
    }

    /**
     * 判定 IME 是否可见。优先用 WindowInsets（API 30+），否则用屏幕高度差。
     * <p>返回 true 表示可见。</p>
     */
    private static boolean isImeVisible(View anchor) {
        // On API 30 and later the insets answer directly; null insets, such as on a view not yet
        // attached, fall back to the layout method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = anchor.getRootWindowInsets();
            if (insets != null) {
                return insets.isVisible(WindowInsets.Type.ime());
            }
        }
        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);
        int rootHeight = anchor.getRootView().getHeight();
        // The root view has no height before its first layout, so the keyboard is taken as hidden.
        if (rootHeight <= 0) return false;
        // Example: root height 2000 gives a limit of 300; a frame bottom of 1200 leaves 800, so
        // the keyboard counts as visible.
        return (rootHeight - frame.bottom) > rootHeight * IME_HEIGHT_RATIO;
    }

    // -------------------------------------------------------------------- 输出

    private void emit(String type, String source, String detail) {
        // 本地日志。
        ULog.i(TAG, "[input] type=" + type
                + " source=" + source
                + (detail == null || detail.isEmpty() ? "" : (" " + detail))
                + " uptime=" + SystemClock.uptimeMillis());

        // Copied into a local so a concurrent setListener cannot change it between the null check
        // and the call.
        Listener l = this.listener;
        if (l != null) {
            // A failing listener is logged and swallowed so recording and the caller's event
            // handling go on.
            try {
                l.onInputRecord(type, source, detail);
            } catch (Exception e) {
                ULog.e(TAG, "input listener exception: " + e.getMessage());
            }
        }
    }

    /**
     * Circular dead zone with radius 0.25, a squared limit of 0.0625. Example: x=0.2, y=0.2 gives
     * 0.08, which counts as active even though each axis alone is under 0.25.
     */
    private static boolean isBeyondDeadZone(float x, float y) {
        return x * x + y * y > JOYSTICK_DEAD_ZONE * JOYSTICK_DEAD_ZONE;
    }
}
