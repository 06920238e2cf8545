/*
 * Looks up drawables, colors and strings by resource name in the app's own package. Each returns
 * 0, null or an empty string when the name is empty or not found. Strings are resolved through a
 * context wrapped by LocaleManager, so they follow the locale it applies.
 */
package com.quadavio.scan.internal

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.quadavio.scan.locale.LocaleManager

object ScanResources {

    fun getDrawableId(context: Context, resKey: String): Int {
        if (resKey.isEmpty()) return 0
        // getIdentifier returns 0 when no drawable has that name, which getDrawable treats as
        // missing.
        return context.resources.getIdentifier(
            resKey, "drawable", context.packageName
        )
    }

    fun getDrawable(context: Context, resKey: String): Drawable? {
        val id = getDrawableId(context, resKey)
        return if (id > 0) ContextCompat.getDrawable(context, id) else null
    }

    fun getColor(context: Context, resKey: String): Int {
        if (resKey.isEmpty()) return 0
        val id = context.resources.getIdentifier(
            resKey, "color", context.packageName
        )
        // A missing color gives 0, the same int as fully transparent.
        return if (id > 0) ContextCompat.getColor(context, id) else 0
    }

    fun getString(context: Context, resKey: String): String {
        if (resKey.isEmpty()) return ""
        // Both the identifier and the text come from the wrapped context, so the string is taken
        // from the locale-specific resources.
        val wrappedContext = LocaleManager.getInstance().wrapContextWithLocale(context)
        val id = wrappedContext.resources.getIdentifier(
            resKey, "string", wrappedContext.packageName
        )
        return if (id > 0) wrappedContext.getString(id) else ""
    }
}
