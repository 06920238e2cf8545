/*
 * Keeps four controller slots, updates one slot per JSON change event from the bridge, and sends
 * the whole table to the game after each update. An event is parsed, its index checked and its
 * type settled by connection state. The slot is then replaced, the connected flag recomputed and a
 * global change message sent. Queries get the same four-entry array built from the slots.
 */
package com.quadavio.cloud.cloudgame.gamepad

import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.di.IGameService
import com.quadavio.cloud.core.model.CloudGlobalEvent
import com.quadavio.cloud.core.model.CloudUploadCommand
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONObject

/**
 * 维护 4 个手柄槽位的状态，并发起手柄相关 upload。
 */
@Singleton
class GamepadManager @Inject constructor(
    private val gameService: IGameService
) {
    /**
     * Incoming events may spell keys "gamePadType"/"gamePadControlType" or
     * "gamepadType"/"gamepadControlType". Parsing prefers the former spelling, while output always
     * uses the latter.
     */
    companion object {
        private const val TAG = "GamepadManager"
        private const val SLOT_COUNT = 4
        private const val KEY_INDEX = "index"
        private const val KEY_GAMEPAD_TYPE_UP = "gamepadType"
        private const val KEY_GAMEPAD_TYPE_DOWN = "gamePadType"
        private const val KEY_GAMEPAD_CONTROL_TYPE_UP = "gamepadControlType"
        private const val KEY_GAMEPAD_CONTROL_TYPE_DOWN = "gamePadControlType"
        private const val KEY_CONNECT_STATUS = "connectStatus"

        // connectStatus 取值语义
        private const val CONNECT_STATUS_DISCONNECTED = 0
        private const val CONNECT_STATUS_CONNECTED = 1
    }

    /**
     * Slot i always holds index i and starts as NONE, control type 0 and disconnected, so the data
     * array always has exactly four entries.
     */
    private val gamepadArray: Array<GamepadInfo> = Array(SLOT_COUNT) { index ->
        GamepadInfo(index, GamepadType.NONE.value, 0, CONNECT_STATUS_DISCONNECTED)
    }

    //是否有已连接手柄
    @Volatile
    private var connectedGamepadPresent = false

    /**
     * 处理 bridge 的手柄变化事件，更新对应槽位并广播手柄状态。
     */
    fun onWeLinkGamepadChange(message: String?) {
        if (message.isNullOrEmpty()) return
        try {
            val json = JSONObject(message)
            // A missing index becomes -1. Like any value outside 0..3, it is logged and dropped
            // before any slot changes or any broadcast.
            val index = json.optInt(KEY_INDEX, -1)
            if (index !in 0..(SLOT_COUNT - 1)) {
                cloudGameLogger.e(TAG, "onWeLinkGamepadChange: invalid index=$index")
                return
            }

            val rawGamepadType = json.optInt(
                KEY_GAMEPAD_TYPE_DOWN,
                json.optInt(KEY_GAMEPAD_TYPE_UP, GamepadType.NONE.value)
            )
            val gamepadControlType = json.optInt(
                KEY_GAMEPAD_CONTROL_TYPE_DOWN,
                json.optInt(KEY_GAMEPAD_CONTROL_TYPE_UP, 0)
            )
            val connectStatus = json.optInt(KEY_CONNECT_STATUS, CONNECT_STATUS_DISCONNECTED)
            // Read before the slot is overwritten, so a disconnect keeps the last known type. With
            // slot 1 cached at 13, {"index":1,"gamePadType":0,"connectStatus":0} stores type 13
            // with status 0, while a slot still at NONE would store the raw 0. Any status other
            // than 0 or 1 stores the raw type.
            val oldCacheType = gamepadArray[index].gamepadType
            // 已连接使用手柄侧矫正后的值；已断开沿用旧缓存；无旧缓存时兜底使用入参
            val resolvedType = when (connectStatus) {
                CONNECT_STATUS_CONNECTED -> resolveGamepadType(rawGamepadType)
                CONNECT_STATUS_DISCONNECTED -> {
                    if (oldCacheType != GamepadType.NONE.value) oldCacheType else rawGamepadType
                }
                else -> rawGamepadType
            }

            // The whole slot is replaced, so control type and status always come from this event,
            // and only the type may come from the cache.
            gamepadArray[index] = GamepadInfo(
                index,
                resolvedType,
                gamepadControlType,
                connectStatus
            )

            // Recomputed from all four slots after each write, so hasConnectedGamepad returns the
            // stored flag without scanning.
            connectedGamepadPresent = containsConnectedGamepad(gamepadArray)
            cloudGameLogger.d(
                TAG,
                "onWeLinkGamepadChange: index=$index, raw=$rawGamepadType, cached=$oldCacheType, " +
                        "corrected=$resolvedType, control=$gamepadControlType, connect=$connectStatus"
            )
            sendGamepadChangeGlobal()
        } catch (e: Exception) {
            // Malformed JSON throws in the JSONObject constructor before any slot is written, so
            // nothing changes and nothing is sent.
            cloudGameLogger.e(TAG, "onWeLinkGamepadChange: ${e.message}")
        }
    }

    /**
     * 按本机检测到的手柄设备矫正手柄类型，检测不到时沿用入参。
     */
    private fun resolveGamepadType(weLinkGamepadType: Int): Int {
        // The lookup ignores the event's index and uses the last gamepad GamepadUtils finds in the
        // system device list.
        val gamepadDevice = GamepadUtils.findLatestGamepad(ContextHolder.application)
        if (gamepadDevice == null) {
            cloudGameLogger.e(TAG, "resolveGamepadType: no gamepad device found, fallback=$weLinkGamepadType")
            return weLinkGamepadType
        }
        val gamepadType = GamepadUtils.getGamepadType(gamepadDevice)
        // A local device that classifies as NONE, for example one of Brand.NINTENDO, leaves the
        // bridge's value in place.
        return if (gamepadType != GamepadType.NONE) gamepadType.value else weLinkGamepadType
    }

    fun hasConnectedGamepad(): Boolean = connectedGamepadPresent

    /**
     * Sends the same payload as the broadcast, but with false and the requester's eventId where
     * the broadcast uses true and 0.
     */
    fun replyOnGetGamepad(eventId: Int) {
        gameService.sendMessageToGame(
            CloudUploadCommand.OnGetGamepad.key,
            false,
            eventId,
            buildGamepadDataArray()
        )
    }

    private fun sendGamepadChangeGlobal() {
        gameService.sendMessageToGame(
            CloudGlobalEvent.GamepadChange.key,
            true,
            0,
            buildGamepadDataArray()
        )
    }

    private fun buildGamepadDataArray(): JSONArray {
        val data = JSONArray()
        gamepadArray.forEach { info ->
            data.put(JSONObject().apply {
                put(KEY_INDEX, info.index)
                put(KEY_GAMEPAD_TYPE_UP, info.gamepadType)
                put(KEY_GAMEPAD_CONTROL_TYPE_UP, info.gamepadControlType)
                put(KEY_CONNECT_STATUS, info.connectStatus)
            })
        }
        return data
    }


    internal fun containsConnectedGamepad(gamepads: Array<GamepadInfo>): Boolean {
        return gamepads.any { it.connectStatus == CONNECT_STATUS_CONNECTED }
    }
}
