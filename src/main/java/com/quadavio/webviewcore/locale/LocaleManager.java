/*
 * Process-wide singleton holding the current SDK language code and a Context whose resources use
 * that language's Locale. init keeps a caller context weakly; setNewLanguage records the code and,
 * while that context lives, replaces it with a locale-wrapped copy held both strongly and weakly.
 * getString and wrapContextWithLocale build a configuration context for the current language on
 * each call.
 */
package com.quadavio.webviewcore.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.quadavio.webviewcore.log.ULog;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class LocaleManager {

    private static final String PREF_KEY = "glsdk_locale";
    private static final String DEFAULT_LANGUAGE = LanguageType.SDK_LANGUAGE_TYPE_EN_US;

    // 当前语言
    private String mCurLanguage = DEFAULT_LANGUAGE;

    // 当前 Context 对象
    private WeakReference<Context> mContextWeakRef = new WeakReference<>(null);

    // Strong holder for the locale-wrapped context referenced by mContextWeakRef
    private Context mLocaleContext;

    private static class SingletonHolder {
        private final static LocaleManager INSTANCE = new LocaleManager();
    }

    public synchronized static LocaleManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 保存 context 并按当前语言包装
    public void init(Context context) {
        mContextWeakRef = new WeakReference<>(context);
        // With the strong holder cleared, the stored context lives only as long as the caller
        // keeps it; once collected, setNewLanguage only updates the code.
        mLocaleContext = null;
        wrapContextWithLocale(context);
    }

    public Context getContext() {
        return mContextWeakRef != null ? mContextWeakRef.get() : null;
    }

    public void initLanguage(final Context context, String language) {
        setNewLanguage(language);
    }

    public void setNewLanguage(String language) {
        // Null or empty codes are ignored, so the current language is never empty.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        mCurLanguage = language;
        if (mContextWeakRef != null && mContextWeakRef.get() != null) {
            Context context = wrapContextWithLocale(mContextWeakRef.get());
            // Nothing else references the wrapped context, so without this strong field the weak
            // reference could be cleared at once.
            mLocaleContext = context;
            mContextWeakRef = new WeakReference<>(context);
        }
        ULog.d("setNewLanguage():mLanguage=" + mCurLanguage);
    }

    public String getCurLanguage() {
        return mCurLanguage;
    }

    public Locale getCurLocale() {
        return LanguageType.transLanStr2Locale(mCurLanguage);
    }

    public static String getString(Context context, int stringId) {
        // Wraps on every call, repeating the configuration work that wrapContextWithLocale times
        // and logs.
        return LocaleManager.getInstance().wrapContextWithLocale(context).getString(stringId);
    }

    /*
     * wrap context from language
     */
    public Context wrapContextWithLocale(Context context) {
        long startTime = System.currentTimeMillis();
        ULog.i("wrapContextWithLocale():startTime:" + startTime);
        Context wrapLocaleContext = updateResources(context, LanguageType.transLanStr2Locale(getCurLanguage()));
        ULog.i("wrapContextWithLocale():wrapLocaleContext cost time:" + (System.currentTimeMillis() - startTime));
        return wrapLocaleContext;
    }

    /**
     * update resource locale
     */
    private Context updateResources(Context context, Locale locale) {
        try {
            Context newContext = context;
            Resources resources = newContext.getResources();
            // Copying keeps the source context's configuration unchanged; only the locale differs
            // in the new context.
            Configuration configuration = new Configuration(resources.getConfiguration());
            // From TIRAMISU on only the locale list is set; older versions also call setLocale,
            // which sets the primary locale and layout direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                configuration.setLocales(new LocaleList(locale));
            } else {
                configuration.setLocale(locale);
                configuration.setLocales(new LocaleList(locale));
            }
            newContext = newContext.createConfigurationContext(configuration);
            return newContext;
        } catch (Exception e) {
            // On any exception, including a null context, the input context is returned as is, so
            // strings stay in its existing language.
            e.printStackTrace();
        }

        return context;
    }
}
