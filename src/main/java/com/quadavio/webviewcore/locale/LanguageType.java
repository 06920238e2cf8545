/*
 * Converts the SDK's lowercase language-region codes into a Java Locale and into the
 * region-uppercased form the web page expects. Both methods return null for null or empty input.
 */
package com.quadavio.webviewcore.locale;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 当前SDK支持的语言类型，传入webview
 */
public class LanguageType {

    public static final String SDK_LANGUAGE_TYPE_ZH_CN = "zh-cn";
    public static final String SDK_LANGUAGE_TYPE_ZH_TW = "zh-tw";
    public static final String SDK_LANGUAGE_TYPE_EN_US = "en-us";
    public static final String SDK_LANGUAGE_TYPE_KOREA = "ko-kr";
    public static final String SDK_LANGUAGE_TYPE_JAPAN = "ja-jp";
    public static final String SDK_LANGUAGE_TYPE_DE_DE = "de-de";
    public static final String SDK_LANGUAGE_TYPE_FR_FR = "fr-fr";
    public static final String SDK_LANGUAGE_TYPE_RU_RU = "ru-ru";
    public static final String SDK_LANGUAGE_TYPE_IT_IT = "it-it";
    public static final String SDK_LANGUAGE_TYPE_ES_MX = "es-mx";
    public static final String SDK_LANGUAGE_TYPE_TH_TH = "th-th";
    public static final String SDK_LANGUAGE_TYPE_PT_BR = "pt-br";
    public static final String SDK_LANGUAGE_TYPE_VI_VN = "vi-vn";
    // 印尼语
    public static final String SDK_LANGUAGE_TYPE_ID_ID = "id-id";

    /**
     * 将sdk中传递过来的语音版本转换成Locale对象
     *
     * @param language language type
     * @return Locale
     */
    public static Locale transLanStr2Locale(String language) {
        // Null and empty both return null rather than a default locale, so callers must handle
        // null.
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        // String switch matching is case-sensitive, so "EN-US" or any unlisted code falls to
        // English; en-us itself has no case and also lands in default.
        final Locale locale;// 默认英文
        switch (language) {
            // Listed cases with a country map to Locale constants carrying both parts, e.g. ja-jp
            // to Locale.JAPAN (ja_JP).
            case SDK_LANGUAGE_TYPE_JAPAN:
                locale = Locale.JAPAN;
                break;
            case SDK_LANGUAGE_TYPE_ZH_CN:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case SDK_LANGUAGE_TYPE_ZH_TW:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case SDK_LANGUAGE_TYPE_KOREA:
                locale = Locale.KOREA;
                break;
            case SDK_LANGUAGE_TYPE_DE_DE:
                locale = Locale.GERMANY;
                break;
            case SDK_LANGUAGE_TYPE_FR_FR:
                locale = Locale.FRANCE;
                break;
            case SDK_LANGUAGE_TYPE_RU_RU:
                // Russian, Spanish, Thai, Portuguese, Vietnamese and Indonesian get language-only
                // locales without a country, so es-mx gives "es", not a Mexico locale.
                locale = new Locale("ru");
                break;
            case SDK_LANGUAGE_TYPE_IT_IT:
                locale = Locale.ITALY;
                break;
            case SDK_LANGUAGE_TYPE_ES_MX:
                locale = new Locale("es");
                break;
            case SDK_LANGUAGE_TYPE_TH_TH:
                locale = new Locale("th");
                break;
            case SDK_LANGUAGE_TYPE_PT_BR:
                locale = new Locale("pt");
                break;
            case SDK_LANGUAGE_TYPE_VI_VN:
                locale = new Locale("vi");
                break;
            case SDK_LANGUAGE_TYPE_ID_ID:
                locale = new Locale("id");
                break;
            default:
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }

    /**
     * 将当前语言转换成对应webview 加载准备的语言
     */
    public static String transLanStr2WebLan(String language) {
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        // Example: "zh-tw" becomes "zh-TW"; "en" without a hyphen is returned as is; "a-b-c" keeps
        // two parts and gives "a-B".
        String[] languageArray = language.split("-");
        String webLanguageType = language;
        if (languageArray != null && languageArray.length > 1) {
            // Upper-casing follows the locale of LocaleManager's current language, not of the code
            // being converted.
            webLanguageType = languageArray[0] + "-" + languageArray[1].toUpperCase(LocaleManager.getInstance().getCurLocale());
        }

        return webLanguageType;
    }
}
