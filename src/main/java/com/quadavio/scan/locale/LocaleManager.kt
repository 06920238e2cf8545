/*
 * Keeps one process-wide language code and hands out contexts whose resources use that language.
 * init wraps the application context; setNewLanguage validates a code through SDKLocale, stores it
 * and rewraps the held context. A language set before init is still applied, because init wraps
 * using curLanguage. getString and wrapContextWithLocale build a new wrapped context on each call.
 */
package com.quadavio.scan.locale

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * 多语言管理类
 */
class LocaleManager private constructor() {

    companion object {
        @JvmStatic
        fun getInstance(): LocaleManager = Holder.INSTANCE
    }

    /**
     * Starts empty, so getContext returns null until init has run.
     */
    private var contextRef = WeakReference<Context>(null)

    private var wrappedContext: Context? = null

    var curLanguage = SDKLocale.defaultLanguage
        private set

    fun init(context: Context) {
        val appContext = context.applicationContext ?: context
        // The wrapped context is also held strongly, so getContext keeps returning it.
        val wrapped = wrapContextWithLocale(appContext)
        wrappedContext = wrapped
        contextRef = WeakReference(wrapped)
    }

    fun initLanguage(language: String) {
        setNewLanguage(language)
    }

    fun setNewLanguage(language: String) {
        val normalizedLanguage = SDKLocale.normalizeLanguageType(language)
        // Blank or unknown codes are ignored and the current language stays; for example " ZH_cn "
        // normalizes to "zh-cn" and is accepted, while "en" is rejected.
        if (normalizedLanguage.isBlank() || !SDKLocale.isSupportedLanguageType(normalizedLanguage)) {
            return
        }
        curLanguage = normalizedLanguage
        // Rewraps the stored context for the new language. Does nothing before init.
        contextRef.get()?.let {
            val wrapped = wrapContextWithLocale(it)
            wrappedContext = wrapped
            contextRef = WeakReference(wrapped)
        }
    }

    fun getContext(): Context? = contextRef.get()

    fun wrapContextWithLocale(context: Context): Context {
        return updateResources(context, SDKLocale.getLocaleWithLanguageType(curLanguage))
    }

    /**
     * Any failure, such as an unknown resource id, returns an empty string instead of throwing.
     */
    fun getString(context: Context, resId: Int): String {
        return runCatching {
            wrapContextWithLocale(context).getString(resId)
        }.getOrDefault("")
    }

    private fun updateResources(context: Context, locale: Locale): Context {
        return runCatching {
            val resources = context.resources
            val configuration = Configuration(resources.configuration)
            configuration.setLocale(locale)
            configuration.setLocales(LocaleList(locale))
            context.createConfigurationContext(configuration)
        }.getOrElse {
            context
        }
    }

    private object Holder {
        val INSTANCE = LocaleManager()
    }
}
