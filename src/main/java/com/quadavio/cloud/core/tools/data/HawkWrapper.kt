/*
 * Keeps the string keys for settings stored with Hawk and forwards put, get, delete and contains
 * to Hawk unchanged. The object's init block builds Hawk from the application held by
 * ContextHolder, so the first call to any method sets up storage before it is used. The keys are
 * compile-time constants, so reading one does not run init. @JvmStatic lets Java code call these
 * as static methods.
 */
package com.quadavio.cloud.core.tools.data

import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.coreLogger
import com.orhanobut.hawk.Hawk

object HawkWrapper {
    private const val TAG = "HawkWrapper"

    // 保存已显示过的可选更新弹框版本（键）
    const val KEY_SHOWN_OPTION_UPDATE_DIALOG_VERSION="shown_option_update_dialog_version"

    // 保存用户是否同意过splash
    const val KEY_IS_USER_AGREE_SPLASH = "is_splash_agreed"

    // 是否禁用onechannel的json
    const val KEY_DISABLE_ONE_CHANNEL_JSON = "disable_onechannel_json"

    // 是否使用推荐节点
    const val KEY_USE_RECOMMENDED_NODE = "use_recommended_node"

    // 游戏震动参数
    const val KEY_GAME_VIBRATION_SCALE = "game_vibration_scale"
    const val KEY_GAME_VIBRATION_GAMMA = "game_vibration_gamma"
    const val KEY_GAME_VIBRATION_ENERGY_ALGORITHM = "game_vibration_energy_algorithm"
    const val KEY_GAME_VIBRATION_DEAD_ZONE = "game_vibration_dead_zone"

    // 保存游戏触发浮球位置 x
    const val KEY_FLOAT_BALL_X_POS = "game_float_ball_x_pos"

    // 保存游戏触发浮球位置 y
    const val KEY_FLOAT_BALL_Y_POS = "game_float_ball_y_pos"

    // 保存游戏触发浮球吸附侧
    const val KEY_FLOAT_BALL_EDGE = "game_float_ball_edge"

    // 是否在队列期间保持屏幕常亮
    const val KEY_KEEP_SCREEN_ON_WHILE_QUEUING = "keep_screen_on_while_queuing"

    // 是否在排队完成时震动
    const val KEY_VIBRATION_ON_QUEUE_COMPLETE = "vibration_on_queue_complete"

    /**
     * Runs once, on first access to the object; nothing here catches an exception from
     * ContextHolder, so it escapes that first access.
     */
    init {
        val context = ContextHolder.getApplication()
        Hawk.init(context).build()
        coreLogger.d(TAG, "HawkWrapper init")
    }

    /**
     * 保存数据
     */
    @JvmStatic
    fun <T> put(key: String, value: T): Boolean {
        return Hawk.put(key, value)
    }

    /**
     * 获取数据
     */
    @JvmStatic
    fun <T> get(key: String, defaultValue: T): T {
        // Returns defaultValue when nothing is stored under key.
        return Hawk.get(key, defaultValue)
    }


    @JvmStatic
    fun delete(key: String): Boolean {
        return Hawk.delete(key)
    }

    /**
     * 检查指定的 key 在 Hawk 中是否存在.
     */
    @JvmStatic
    fun contains(key: String): Boolean {
        return Hawk.contains(key)
    }
}
