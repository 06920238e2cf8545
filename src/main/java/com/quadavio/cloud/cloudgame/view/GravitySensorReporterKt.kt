/*
 * Remaps gravity axes for the two landscape rotations by swapping x and y, and negating both for
 * LANDSCAPE_RIGHT; every other orientation passes through unchanged.
 */
@file:JvmName("GravitySensorReporterKt")

package com.quadavio.cloud.cloudgame.view

import com.quadavio.cloud.core.tools.DeviceUtils

/**
 * 按当前屏幕旋转方向修正重力轴，使发送给游戏侧的坐标与用户当前持机方向保持一致。
 *
 * 两种横屏方向做轴变换，其他方向保持原样。
 */
internal fun correctGravityByOrientation(
    orientation: DeviceUtils.ScreenOrientation,
    x: Float,
    y: Float,
    z: Float
): Triple<Float, Float, Float> {
    return when (orientation) {
        DeviceUtils.ScreenOrientation.LANDSCAPE_LEFT -> Triple(y, x, z)
        DeviceUtils.ScreenOrientation.LANDSCAPE_RIGHT -> Triple(-y, -x, z)
        DeviceUtils.ScreenOrientation.OTHER -> Triple(x, y, z)
    }
}
