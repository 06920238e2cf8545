/*
 * Checks a share payload against a platform's capabilities and returns either a trimmed copy with
 * an inferred share type or an error code. validate runs the steps in order: it drops unsupported
 * fields, keeps one field for single-type platforms, requires an image where needed, rejects empty
 * payloads, enforces length limits taken from localConfig or from capability defaults, and then
 * infers the type.
 */
package com.quadavio.platform.sharesdk.validator

import com.quadavio.platform.sharesdk.contacts.HGShareData
import com.quadavio.platform.sharesdk.platform.BasePlatform
import java.io.File
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * 分享前置校验 + 自动降级。
 * 1. 类型支持检查
 * 2. singleType 优先级互斥（图片 > 标题 > 描述）
 * 3. 长度超限 → 错误
 * 4. 必要资源检查（如图片）
 */
internal object SharePayloadValidator {

    /**
     * errorCode 0 marks success; error results carry null data and an empty shareType.
     */
    class ValidateResult(
        val errorCode: Int,
        val data: HGShareData?,
        val shareType: String
    ) {
        companion object {
            @JvmStatic
            fun success(data: HGShareData, shareType: String) =
                ValidateResult(0, data, shareType)

            @JvmStatic
            fun error(errorCode: Int) =
                ValidateResult(errorCode, null, "")
        }
    }

    @JvmStatic
    @JvmOverloads
    fun validate(
        platform: BasePlatform,
        source: HGShareData,
        localConfig: JSONObject?,
        shareCode: Int = source.shareCode
    ): ValidateResult {
        if (!source.isValidShareData) {
            return ValidateResult.error(1)
        }

        val capability = platform.getShareCapability(shareCode)
        // All later null-outs write to the value returned by copy(), not to source directly.
        val data = source.copy()

        // 1. 类型支持检查 + 降级
        if (!capability.isImageSupported) {
            data.imgPath = null
            data.imgData = null
        }
        if (!capability.isTitleSupported) {
            data.title = null
        }
        if (!capability.isContentSupported) {
            data.desc = null
        }

        // 2. 单类型优先级
        if (capability.isSingleType) {
            applySingleTypePriority(data)
        }

        // 3. 必要资源检查
        if (capability.isImageRequired && !hasValidImage(data)) {
            return ValidateResult.error(2)
        }

        val titleEmpty = isEmpty(data.title)
        val contentEmpty = isEmpty(data.desc)
        // Catches payloads that the steps above have emptied, such as an image-only share sent to
        // a platform without image support.
        if (!hasImageField(data) && titleEmpty && contentEmpty) {
            return ValidateResult.error(1)
        }

        // 4. 长度校验
        if (!titleEmpty && capability.isTitleSupported) {
            // A 31-character title against a limit of 30 gives error 3; 30 characters pass.
            val titleMaxLength = resolveMaxLength(
                localConfig, platform.getPlatformName(), "maxTitle", capability.maxTitleLength
            )
            if ((data.title ?: "").length > titleMaxLength) {
                return ValidateResult.error(3)
            }
        }

        if (!contentEmpty && capability.isContentSupported) {
            val descMaxLength = resolveMaxLength(
                localConfig, platform.getPlatformName(), "maxText", capability.maxTextLength
            )
            if ((data.desc ?: "").length > descMaxLength) {
                return ValidateResult.error(3)
            }
        }

        // 5. 推断 shareType
        return ValidateResult.success(data, resolveShareType(data))
    }

    /**
     * Keeps only the highest-priority field: with no image, title "a" and desc "b", desc is
     * dropped.
     */
    private fun applySingleTypePriority(data: HGShareData) {
        if (hasImageField(data)) {
            data.title = null
            data.desc = null
        } else if (!isEmpty(data.title)) {
            data.desc = null
        }
    }

    private fun hasImageField(data: HGShareData): Boolean {
        return !isEmpty(data.imgPath) || (data.imgData != null && data.imgData!!.isNotEmpty())
    }

    private fun hasValidImage(data: HGShareData): Boolean {
        if (data.imgData != null && data.imgData!!.isNotEmpty()) return true
        val imgPath = data.imgPath
        return imgPath != null && !isEmpty(imgPath) && File(imgPath).exists()
    }

    /**
     * Lookup order is platform.<name>.<key>, then content_limit_default.<key>, then fallback; a
     * non-integer value throws inside the try and yields fallback without trying the later source.
     */
    private fun resolveMaxLength(
        localConfig: JSONObject?,
        platformName: String?,
        key: String,
        fallback: Int
    ): Int {
        if (localConfig == null || isEmpty(platformName)) return fallback
        try {
            val platformConfig = localConfig.optJSONObject("platform")
                ?.optJSONObject(platformName!!)
            if (platformConfig != null && platformConfig.has(key)) {
                return platformConfig.getInt(key)
            }
            val global = localConfig.optJSONObject("content_limit_default")
            if (global != null && global.has(key)) {
                return global.getInt(key)
            }
        } catch (ignored: Exception) {
        }
        return fallback
    }

    /**
     * Passing the empty-payload check in validate leaves at least one field, so a call from there
     * always returns one of the named types.
     */
    private fun resolveShareType(data: HGShareData): String {
        val hasImage = hasImageField(data)
        val hasText = !(isEmpty(data.title) && isEmpty(data.desc))
        return when {
            hasImage && hasText -> "imageAndText"
            hasImage -> "image"
            hasText -> "text"
            else -> ""
        }
    }

    private fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()
}
