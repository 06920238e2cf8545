/*
 * Converts a server BannerItem into the UI banner model, decoding its action code and turning its
 * display time from seconds into milliseconds.
 */
package com.quadavio.cloud.core.model

import com.quadavio.cloud.core.retrofit.response.BannerItem

/**
 * UI 层使用的 Banner 数据模型。
 */
data class BannerUi(
    val bannerId: Long,
    val imageUrl: String,
    val actionType: BannerActionType,
    val actionUrl: String,
    val displayDurationMs: Long
) {
    companion object {
        /** 默认显示时长（5 秒），当 displayDurationSeconds <= 0 时使用 */
        private const val DEFAULT_DISPLAY_DURATION_MS = 5_000L

        /**
         * A non-positive duration falls back to 5000 ms, so 3 seconds becomes 3000 ms while 0 or
         * -2 becomes 5000 ms.
         */
        fun fromItem(item: BannerItem): BannerUi = BannerUi(
            bannerId = item.id,
            imageUrl = item.imageUrl,
            actionType = BannerActionType.from(item.actionType),
            actionUrl = item.actionTarget,
            displayDurationMs = if (item.displayDurationSeconds > 0) item.displayDurationSeconds * 1000L else DEFAULT_DISPLAY_DURATION_MS
        )
    }
}
