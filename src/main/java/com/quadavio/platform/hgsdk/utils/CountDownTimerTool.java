/*
 * Runs three independent countdowns (login, own phone, other phone) of 60050 ms at 1000 ms steps.
 * Each reports to a caller-supplied Handler as Messages: what 1 carries the remaining millis in
 * obj, and what 2 marks the finish. The matching set…Handler method must run before its start
 * method, because it lazily builds the timer. The start method then hands a runnable to the shared
 * pool, and that runnable only calls start(). Each counting flag is set by the first tick and
 * cleared on finish, and start calls are skipped while it is set.
 */
package com.quadavio.platform.hgsdk.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CountDownTimerTool {
    private static CountDownTimerTool s_Instance = new CountDownTimerTool();

    public static synchronized CountDownTimerTool getInstance() {
        return s_Instance;
    }


    /**
     * Each runnable only starts its timer, so its pool thread is free again at once.
     */
    private ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * This field receives login tick messages. setLoginCountDownHandler may replace it at any
     * time, and later ticks go to the newest handler.
     */
    private Handler loginAuthCodeCountDownHandler;
    private CountDownTimerUtils loginCountDownTimerUtils;
    private boolean isLoginCounting = false;

    public void setLoginCountDownHandler(Handler loginAuthCodeCountDownHandler) {
        if (loginCountDownTimerUtils == null) {
            // The timer is built only on the first call. Later calls just swap the handler, so a
            // countdown already running keeps going and reports to the new handler.
            loginCountDownTimerUtils = new CountDownTimerUtils(60050, 1000, loginCountDownTimerCallback);
        }
        this.loginAuthCodeCountDownHandler = loginAuthCodeCountDownHandler;
    }

    public void startLoginCount() {
        // This check skips the call while counting, so repeated starts do not restart the
        // countdown from the top.
        if (!isLoginCounting){
            // setLoginCountDownHandler must have run first, since the runnable calls start() on
            // the timer that method creates.
            threadPoolExecutor.execute(loginCountDownRunnable);
        }
    }

    private Runnable loginCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // CountDownTimer posts ticks through the looper of the thread that created it, so this
            // worker needs no looper of its own; ticks reach the UI only through handler messages.
            loginCountDownTimerUtils.start();
        }
    };

    private CountDownTimerCallback loginCountDownTimerCallback = new CountDownTimerCallback() {
        @Override
        public void onTick(long millisUntilFinished) {
            isLoginCounting = true;
            Message message = new Message();
            // The remaining time travels as a boxed Long. The first tick reports a value near
            // 60050, and later ones step down by about 1000.
            message.what = 1;
            message.obj = millisUntilFinished;
            // A null handler only drops this update; the timer keeps counting.
            if (loginAuthCodeCountDownHandler != null) {
                loginAuthCodeCountDownHandler.sendMessage(message);
            }
        }

        @Override
        public void onFinish() {
            // Clearing the flag lets the next startLoginCount run the timer again. The what 2
            // message carries no obj.
            isLoginCounting = false;
            Message message = new Message();
            message.what = 2;
            if (loginAuthCodeCountDownHandler != null) {
                loginAuthCodeCountDownHandler.sendMessage(message);
            }
        }
    };


    /**
     * These follow the same lazy-build and start rules as the login trio. They keep their own
     * timer, flag and handler, so the three countdowns never block each other.
     */
    private Handler selfPhoneAuthCodeHandler;
    private CountDownTimerUtils sendSelfPhoneCountDownTimerUtils;
    private boolean isSelfPhoneCounting = false;

    public void setSelfPhoneAuthCodeHandler(Handler selfPhoneAuthCodeHandler) {
        if (sendSelfPhoneCountDownTimerUtils == null) {
            sendSelfPhoneCountDownTimerUtils = new CountDownTimerUtils(60050, 1000, sendSelfPhoneAuthCodeCountDownCallback);
        }
        this.selfPhoneAuthCodeHandler = selfPhoneAuthCodeHandler;
    }

    public void startSelfPhoneAuthCodeCount() {
        if (!isSelfPhoneCounting) {
            threadPoolExecutor.execute(sendSelfPhoneAuthCodeCountRunnable);
        }
    }

    private Runnable sendSelfPhoneAuthCodeCountRunnable = new Runnable() {
        @Override
        public void run() {
            sendSelfPhoneCountDownTimerUtils.start();
        }
    };

    private CountDownTimerCallback sendSelfPhoneAuthCodeCountDownCallback = new CountDownTimerCallback() {
        @Override
        public void onTick(long millisUntilFinished) {
            isSelfPhoneCounting = true;
            Message message = new Message();
            message.what = 1;
            message.obj = millisUntilFinished;
            if (selfPhoneAuthCodeHandler != null) {
                selfPhoneAuthCodeHandler.sendMessage(message);
            }
        }

        @Override
        public void onFinish() {
            isSelfPhoneCounting = false;
            Message message = new Message();
            message.what = 2;
            if (selfPhoneAuthCodeHandler != null) {
                selfPhoneAuthCodeHandler.sendMessage(message);
            }
        }
    };

    private Handler otherPhoneAuthCodeHandler;
    private CountDownTimerUtils sendOtherPhoneCountDownTimerUtils;
    private boolean isOtherPhoneCounting = false;

    public void setOtherPhoneAuthCodeHandler(Handler otherPhoneAuthCodeHandler) {
        if (sendOtherPhoneCountDownTimerUtils == null) {
            sendOtherPhoneCountDownTimerUtils = new CountDownTimerUtils(60050, 1000, sendOtherPhoneAuthCodeCountDownCallback);
        }
        this.otherPhoneAuthCodeHandler = otherPhoneAuthCodeHandler;
    }

    public void startOtherPhoneAuthCodeCount() {
        if (!isOtherPhoneCounting) {
            threadPoolExecutor.execute(sendOtherPhoneAuthCodeCountRunnable);
        }
    }

    private Runnable sendOtherPhoneAuthCodeCountRunnable = new Runnable() {
        @Override
        public void run() {
            sendOtherPhoneCountDownTimerUtils.start();
        }
    };

    private CountDownTimerCallback sendOtherPhoneAuthCodeCountDownCallback = new CountDownTimerCallback() {
        @Override
        public void onTick(long millisUntilFinished) {
            isOtherPhoneCounting = true;
            Message message = new Message();
            message.what = 1;
            message.obj = millisUntilFinished;
            if (otherPhoneAuthCodeHandler != null) {
                otherPhoneAuthCodeHandler.sendMessage(message);
            }
        }

        @Override
        public void onFinish() {
            isOtherPhoneCounting = false;
            Message message = new Message();
            message.what = 2;
            if (otherPhoneAuthCodeHandler != null) {
                otherPhoneAuthCodeHandler.sendMessage(message);
            }
        }
    };

    /**
     * Invoked on the thread that created the timer, not necessarily the UI thread.
     */
    public interface CountDownTimerCallback {
        void onTick(long millisUntilFinished);

        void onFinish();
    }


    /**
     * Adapts the platform CountDownTimer to a callback object so all three countdowns share one
     * timer class. A null callback makes ticks and the finish silent.
     */
    public static class CountDownTimerUtils extends CountDownTimer {
        private CountDownTimerCallback mCountDownTimerCallback;

        public CountDownTimerUtils(long millisInFuture, long countDownInterval, CountDownTimerCallback mCountDownTimerCallback) {
            super(millisInFuture, countDownInterval);
            this.mCountDownTimerCallback = mCountDownTimerCallback;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mCountDownTimerCallback != null) {
                mCountDownTimerCallback.onTick(millisUntilFinished);
            }
        }

        @Override
        public void onFinish() {
            if (mCountDownTimerCallback != null) {
                mCountDownTimerCallback.onFinish();
            }
        }
    }
}
