/*
 * Maps placement ids to entries for server requests and for parsing response groups. from turns
 * any unknown id into UNSPECIFIED, which BannerService has no LiveData for.
 */
package com.quadavio.cloud.home.banner

/**
 * Banner 投放位 ID。给后端按位 ID 拉取用。
 */
enum class BannerPlaceEnum(val value: Int) {
    UNSPECIFIED(0),
    STORE_HOME_REGULAR(1),
    STORE_HOME_ACTIVITY(2),
    ACTIVITY_HOME(3),
    FLOATING_BALL(4),
    QUEUE(5),
    ;

    companion object {
        /** 由 [BannerService] 管理的位置。 */
        val SERVICE_PLACEMENTS: List<BannerPlaceEnum> =
            listOf(ACTIVITY_HOME, FLOATING_BALL, QUEUE)

        fun from(value: Int): BannerPlaceEnum =
            entries.firstOrNull { it.value == value } ?: UNSPECIFIED
    }
}
