/*
 * Defines the supported language codes in lowercase language-country form and converts between
 * them and java.util.Locale. Codes are normalized before each lookup, and unknown codes fall back
 * to Locale.US. A device locale is mapped back to a code by matching both language and country,
 * with Chinese resolved by region first.
 */
package com.quadavio.scan.locale

import java.util.Locale

/**
 * 多语言类
 */
object SDKLocale {

    const val SDK_LANGUAGE_TYPE_EN_US = "en-us"
    const val SDK_LANGUAGE_TYPE_ZH_CN = "zh-cn"
    const val SDK_LANGUAGE_TYPE_ZH_TW = "zh-tw"
    const val SDK_LANGUAGE_TYPE_JAPAN = "ja-jp"
    const val SDK_LANGUAGE_TYPE_KOREA = "ko-kr"
    const val SDK_LANGUAGE_TYPE_DE_DE = "de-de"
    const val SDK_LANGUAGE_TYPE_FR_FR = "fr-fr"
    const val SDK_LANGUAGE_TYPE_IT_IT = "it-it"
    const val SDK_LANGUAGE_TYPE_ES_MX = "es-mx"
    const val SDK_LANGUAGE_TYPE_PT_BR = "pt-br"
    const val SDK_LANGUAGE_TYPE_RU_RU = "ru-ru"
    const val SDK_LANGUAGE_TYPE_TH_TH = "th-th"
    const val SDK_LANGUAGE_TYPE_ID_ID = "id-id"
    const val SDK_LANGUAGE_TYPE_VI_VN = "vi-vn"

    internal val defaultLanguage = SDK_LANGUAGE_TYPE_EN_US

    /**
     * Keys are normalized codes; lookups and support checks both read this map, so a new language
     * needs an entry here.
     */
    private val sdkLanguageAndroidLocaleMap = mapOf(
        SDK_LANGUAGE_TYPE_EN_US to Locale.US,
        SDK_LANGUAGE_TYPE_ZH_CN to Locale.SIMPLIFIED_CHINESE,
        SDK_LANGUAGE_TYPE_ZH_TW to Locale.TRADITIONAL_CHINESE,
        SDK_LANGUAGE_TYPE_JAPAN to Locale.JAPAN,
        SDK_LANGUAGE_TYPE_KOREA to Locale.KOREA,
        SDK_LANGUAGE_TYPE_DE_DE to Locale.GERMANY,
        SDK_LANGUAGE_TYPE_FR_FR to Locale.FRANCE,
        SDK_LANGUAGE_TYPE_IT_IT to Locale.ITALY,
        SDK_LANGUAGE_TYPE_ES_MX to Locale("es", "MX"),
        SDK_LANGUAGE_TYPE_PT_BR to Locale("pt", "BR"),
        SDK_LANGUAGE_TYPE_RU_RU to Locale("ru", "RU"),
        SDK_LANGUAGE_TYPE_TH_TH to Locale("th", "TH"),
        SDK_LANGUAGE_TYPE_ID_ID to Locale("id", "ID"),
        SDK_LANGUAGE_TYPE_VI_VN to Locale("vi", "VN")
    )

    @JvmStatic
    fun getLocaleWithLanguageType(
        language: String = LocaleManager.getInstance().curLanguage
    ): Locale {
        // The default argument reads LocaleManager's current language; a code missing from the
        // map, such as "en-gb", gives Locale.US.
        return sdkLanguageAndroidLocaleMap[normalizeLanguageType(language)] ?: Locale.US
    }

    @JvmStatic
    fun isSupportedLanguageType(language: String): Boolean {
        return sdkLanguageAndroidLocaleMap.containsKey(normalizeLanguageType(language))
    }

    @JvmStatic
    fun normalizeLanguageType(language: String): String {
        // Lowercasing with a fixed locale keeps case folding independent of the device locale; for
        // example " zh_TW " becomes "zh-tw".
        return language.trim().replace("_", "-").lowercase(Locale.US)
    }

    @JvmStatic
    fun mapSystemLocaleToSdkLanguage(locale: Locale): String {
        val language = locale.language
        val country = locale.country
        val traditionalCountry = arrayOf("HK", "MO", "TW")

        // Hong Kong, Macau and Taiwan give traditional Chinese; any other zh country, including an
        // empty one, gives simplified.
        if (language == "zh" && traditionalCountry.any { it == country }) {
            return SDK_LANGUAGE_TYPE_ZH_TW
        }

        if (language == "zh" && country !in traditionalCountry) {
            return SDK_LANGUAGE_TYPE_ZH_CN
        }

        // Other locales need an exact language and country match, so fr-CA, or plain "de" with no
        // country, falls back to en-us.
        return sdkLanguageAndroidLocaleMap.entries
            .firstOrNull {
                locale.language == it.value.language && locale.country == it.value.country
            }?.key ?: SDK_LANGUAGE_TYPE_EN_US
    }
}
