/*
 * Tracks the SDK lifecycle as a single current State and moves it only through the transition
 * pairs that each Action lists. toState looks for the pair whose source matches the current state,
 * and the query methods compare int values, so the values given to each State define their order.
 */
package com.quadavio.push.app;

import android.util.Log;
import android.util.Pair;

import java.util.Arrays;
import java.util.List;

/**
 * SDK状态机
 *
 */
public class SDKStateMachine {

    private static final String TAG = "SDKStateMachine";

    // SDK状态枚举
    public enum State {
        PREPARE(0),
        INITED(1),
        CONNECTED(2),
        DISCONNECTED(3);

        private final int value;

        State(int value) {
            this.value = value;
        }
    }

    // 状态机的行为
    public enum Action {
        // 初始化
        ACTION_INITED {
            @Override
            List<Pair<State, State>> getSupportTranslation() {
                return Arrays.asList(new Pair<>(State.PREPARE, State.INITED));
            }
        },
        // 连接建立
        ACTION_CONNECTED {
            @Override
            List<Pair<State, State>> getSupportTranslation() {
                return Arrays.asList(new Pair<>(State.INITED, State.CONNECTED));
            }
        },
        // 连接断开
        ACTION_DISCONNECTED {
            @Override
            List<Pair<State, State>> getSupportTranslation() {
                return Arrays.asList(new Pair<>(State.CONNECTED, State.INITED));
            }
        };

        /**
         * 获取当前行为支持的状态转换
         *
         * @return 状态状态转换列表
         */
        abstract List<Pair<State, State>> getSupportTranslation();
    }

    /**
     * Starts in PREPARE, so ACTION_INITED must succeed before ACTION_CONNECTED can apply.
     */
    private State currState = State.PREPARE;

    public SDKStateMachine() {
    }

    /**
     * 根据行为尝试转换状态
     *
     * @param action 状态转换行为
     * @return 是否转换成功
     */
    public boolean toState(Action action) {
        // Each Action lists a single pair, so an action applies from exactly one state or is
        // refused; e.g. ACTION_CONNECTED while in PREPARE returns false and leaves the state
        // unchanged.
        for (Pair<State, State> pair : action.getSupportTranslation()) {
            if (pair.first == currState) {
                currState = pair.second;
                Log.d(TAG, "state from " + pair.first + " to " + pair.second);
                return true;
            }
        }
        Log.d(TAG, "state not change: " + currState);
        return false;
    }

    /**
     * 判断当前状态是否在给定状态之后
     *
     * @param state 状态
     * @return 是否
     */
    public boolean isAfterState(State state) {
        // Compares by value, e.g. CONNECTED (2) counts as after INITED (1); ACTION_DISCONNECTED
        // returns to INITED, so isAfterState(INITED) stays true after a disconnect.
        return currState.value >= state.value;
    }

    /**
     * 判断当前状态是否等于给定的状态
     *
     * @param state 状态
     * @return 是否
     */
    public boolean isEqualsState(State state) {
        return currState.value == state.value;
    }

    public void reset() {
        currState = State.PREPARE;
    }
}
