/*
 * Orders the marquee by raising it first and the overlay second, which leaves the marquee just
 * below the overlay.
 */
@file:JvmName("PlayGameActivityKt")

package com.quadavio.cloud.cloudgame.view

internal fun bringMarqueeBelowOverlay(
    bringMarqueeToFront: () -> Unit,
    bringOverlayToFront: () -> Unit
) {
    bringMarqueeToFront()
    bringOverlayToFront()
}

internal fun shouldBringMarqueeAbove(
    isMarqueeOverlay: Boolean,
    isBulletinOpening: Boolean
): Boolean {
    return isMarqueeOverlay || isBulletinOpening
}
