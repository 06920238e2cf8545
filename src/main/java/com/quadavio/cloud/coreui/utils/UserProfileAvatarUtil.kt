/*
 * Picks the default profile avatar drawable from the user gender stored in MMKV.
 */
package com.quadavio.cloud.coreui.utils

import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.coreui.R

/**
 * 默认头像工具类
 */
object UserProfileAvatarUtil {
    const val GENDER_MALE = 1
    const val GENDER_FEMALE = 2

    /**
     * 获取默认头像资源ID
     * @return 默认头像资源ID
     */
    fun getProfileDrawableRes(): Int {
        val gender = MMKVWrapper.getInt(MMKVKey.USER_GENDER.key)
        // Only GENDER_MALE selects the male image. GENDER_FEMALE, an unset value and any other
        // stored number all fall through to the female image.
        return when (gender) {
            GENDER_MALE -> R.drawable.user_info_profile_man
            else -> R.drawable.user_info_profile_woman
        }
    }
}
