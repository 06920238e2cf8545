/*
 * Finds physical controllers among Android input devices and classifies them. isGamepad filters
 * devices by source and flags, getGamepadBrand sorts gamepads by vendor ID with a name-keyword
 * fallback, and getGamepadType refines the brand into a GamepadType using name keywords and
 * product IDs. findLatestGamepad supplies the device for this chain by returning the last
 * qualifying entry in the system list.
 */
package com.quadavio.cloud.cloudgame.gamepad

import android.content.Context
import android.hardware.input.InputManager
import android.os.Build
import android.view.InputDevice
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import kotlin.jvm.JvmStatic

/**
 * Gamepad 识别工具：负责判断设备是否手柄，并映射品牌与 SDK 手柄类型。
 *
 */
object GamepadUtils {
    private const val TAG = "GamepadUtils"

    private const val VENDOR_MICROSOFT = 0x045E      // 1118
    private const val VENDOR_SONY = 0x054C           // 1356
    private const val VENDOR_NINTENDO = 0x057E       // 1406

    private const val NAME_XBOX = "xbox"
    private const val NAME_MICROSOFT = "microsoft"
    private const val NAME_DUAL_SENSE = "dualsense"
    private const val NAME_PS5 = "ps5"
    private const val NAME_DUAL_SHOCK = "dualshock"
    private const val NAME_PS4 = "ps4"
    private const val NAME_PLAYSTATION = "playstation"
    private const val NAME_SONY = "sony"
    // PS 品牌手柄名称含此字样时按 PS4 处理
    private const val NAME_WIRELESS_CONTROLLER = "wireless controller"

    // PS5 已知 product id（3302=0x0CE6, 3570=0x0DF2）
    private val PS5_PRODUCT_IDS = setOf(3302, 3570)

    // PS4 已知 product id（1476=0x05C4, 2508=0x09CC）
    private val PS4_PRODUCT_IDS = setOf(1476, 2508)

    /**
     * 从后往前查找输入设备，返回找到的第一个手柄设备
     */
    @JvmStatic
    fun findLatestGamepad(context: Context): InputDevice? {
        val inputManager = context.getSystemService(Context.INPUT_SERVICE) as InputManager
        inputManager.inputDeviceIds.run {
            // Walks the ID array from its end and returns the first match, so with several
            // gamepads attached the one listed last wins. If none qualifies, the result is null.
            for (i in this.size - 1 downTo 0) {
                // getInputDevice can return null for an ID that went away after inputDeviceIds was
                // read, and such entries are skipped.
                inputManager.getInputDevice(this[i])?.let {
                    if (isGamepad(it)) {
                        cloudGameLogger.d(TAG, "find gamepad: $it")
                        return it
                    }
                }
            }
        }
        return null
    }
    /**
     * 查看一个设备是否是手柄
     */
    @JvmStatic
    fun isGamepad(device: InputDevice?): Boolean {
        if (device == null) return false
        val hasGamepadSource = device.supportsSource(InputDevice.SOURCE_GAMEPAD) ||
                device.supportsSource(InputDevice.SOURCE_JOYSTICK)
        // isExternal exists only from API 29 (Q), so older versions accept any non-virtual device
        // with a gamepad or joystick source, built-in ones included.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            device.isExternal && !device.isVirtual && hasGamepadSource
        } else {
            !device.isVirtual && hasGamepadSource
        }
    }

    /**
     * 查看一个设备是否是手柄（通过设备 ID）
     */
    @JvmStatic
    fun isGamepad(deviceId: Int): Boolean {
        // An unknown ID makes InputDevice.getDevice return null, which yields false.
        return isGamepad(InputDevice.getDevice(deviceId))
    }

    /**
     * 获取手柄名字
     */
    @JvmStatic
    fun getGamepadName(device: InputDevice): String = device.name ?: ""

    /**
     * 获取手柄品牌
     */
    @JvmStatic
    fun getGamepadBrand(device: InputDevice): Brand {
        // Non-gamepads get UNKNOWN before any vendor check, so getGamepadType maps them to NONE.
        if (!isGamepad(device)) return Brand.UNKNOWN

        // Vendor ID wins over name: a device with VENDOR_SONY is PS whatever its name says.
        // Lowercased names are matched only for other vendor IDs, and the "xbox"/"microsoft"
        // keywords are tested first.
        return when (device.vendorId) {
            VENDOR_MICROSOFT -> Brand.XBOX
            VENDOR_SONY -> Brand.PS
            VENDOR_NINTENDO -> Brand.NINTENDO
            else -> {
                val name = getGamepadName(device).lowercase()
                when {
                    name.contains(NAME_XBOX) || name.contains(NAME_MICROSOFT) -> Brand.XBOX
                    name.contains(NAME_DUAL_SENSE) || name.contains(NAME_PS5) ||
                    name.contains(NAME_DUAL_SHOCK) || name.contains(NAME_PS4) ||
                    name.contains(NAME_PLAYSTATION) || name.contains(NAME_SONY) -> Brand.PS
                    else -> Brand.UNKNOWN
                }
            }
        }
    }

    /**
     * 获取更详细的类型
     */
    @JvmStatic
    fun getGamepadType(device: InputDevice): GamepadType {
        val brand = getGamepadBrand(device)
        val name = getGamepadName(device).lowercase()
        val productId = device.productId
        val gamepadType = when (brand) {
            Brand.XBOX -> GamepadType.XBox
            // isPs5 is tried before isPs4. A PS device named "Wireless Controller" with product ID
            // 3302 therefore gets PS5, while the same name with an unlisted ID gets PS4.
            Brand.PS -> when {
                isPs5(name, productId) -> GamepadType.PS5
                isPs4(name, productId) -> GamepadType.PS4
                else -> GamepadType.PS4  // PS 品牌默认兼容为 PS4
            }
            // Brand.NINTENDO has no GamepadType of its own, so it reports NONE just like unknown
            // devices.
            Brand.NINTENDO, Brand.UNKNOWN -> GamepadType.NONE
        }
        cloudGameLogger.d(TAG, "getGamepadType: brand=$brand, name=${device.name}, vendorId=0x${device.vendorId.toString(16)}, productId=$productId, type=$gamepadType")
        return gamepadType
    }

    private fun isPs5(name: String, productId: Int): Boolean {
        return name.contains(NAME_DUAL_SENSE) || name.contains(NAME_PS5) || productId in PS5_PRODUCT_IDS
    }

    /**
     * The generic "wireless controller" name only counts here, after isPs5 has failed, and only
     * for devices already classified as PS.
     */
    private fun isPs4(name: String, productId: Int): Boolean {
        return name.contains(NAME_DUAL_SHOCK) || name.contains(NAME_PS4) ||
               productId in PS4_PRODUCT_IDS || name.contains(NAME_WIRELESS_CONTROLLER)
    }
}
