/*
 * A static toolbox used across the SDK: a private preferences file, parsing of response bodies
 * through HGResponseDataConverter, unit conversion, and a global fast-click gate. It also holds
 * checks for phone numbers and ID numbers, time formatting in Shanghai time, and clickable
 * agreement links. The show helpers build each SDK fragment with its arguments and add it to the
 * current Activity. The only mutable state is the static click time.
 */
package com.quadavio.platform.hgsdk.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.config.HGConfig;
import com.quadavio.platform.hgsdk.http.convert.HGResponseDataConverter;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKDeviceVerifyFragment;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKOneLoginFragment;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKQrCodeFragment;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKVerifyFragment;
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKAppPayFragment;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.AgreementUpdateFragment;
import com.quadavio.platform.hgsdk.view.UserAgreementDialog;
import com.quadavio.platform.hgsdk.view.WelcomeFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Shared helpers of the SDK: preferences, response parsing, sizes, input checks and the helpers
 * that put the SDK's dialog fragments on screen.
 */
public class Utils {

    private static final String TAG = "Utils";
    // A second tap within this window is a fast click and is ignored.
    private static final long MIN_CLICK_DELAY_TIME = 500L;
    /**
     * Shared by every caller of isClickAllowed, so a tap anywhere blocks taps everywhere for the
     * next 500 ms; the value 0 means there has been no tap yet.
     */
    private static long sLastClickTime = 0;

    /**
     * Eleven digits in all: a 1, then a second digit from 3 to 9, then nine more digits.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * A 1, two more digits, four asterisks and four digits; unlike PHONE, the second digit is not
     * limited.
     */
    private static final Pattern MASKED_PHONE = Pattern.compile("^1\\d{2}\\*{4}\\d{4}$");
    /**
     * Seventeen digits followed by a digit or an X in either case; checks beyond this shape are
     * done in checkIdNumber.
     */
    private static final Pattern ID_NUMBER = Pattern.compile("^\\d{17}[\\dXx]$");
    /**
     * One weight for each of the first 17 characters, in order.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11, so a remainder of 0 expects 1 and a remainder of 2
     * expects X.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    public static class PreferencesTools {
        /**
         * All values share this one file, which is private to the app.
         */
        private static final String NAME = "hgsdk_preferences";

        private static SharedPreferences sp(Context context) {
            return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }

        public static void addString(Context context, String key, String value) {
            // apply writes to disk in the background, while the in-memory value is visible to the
            // next read at once.
            sp(context).edit().putString(key, value).apply();
        }

        public static String getString(Context context, String key) {
            // A missing key reads back as the default, so a missing key cannot be told apart from
            // a stored empty value.
            return sp(context).getString(key, "");
        }

        public static void addBool(Context context, String key, boolean value) {
            sp(context).edit().putBoolean(key, value).apply();
        }

        public static boolean getBool(Context context, String key) {
            // A missing key reads as false.
            return sp(context).getBoolean(key, false);
        }

        public static void remove(Context context, String key) {
            sp(context).edit().remove(key).apply();
        }
    }

    /**
     * A parsed response body: status 0 is success, msg the server's message, data the raw JSON of
     * the data field.
     */
    public static class ResponseData {
        public int status;
        public String msg;
        public String data;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /**
     * Null when the body is null, not JSON or has no numeric status.
     */
    public static ResponseData getResponseFromJson(String body) {
        if (body == null) {
            return null;
        }
        // Parsing is left to HGResponseDataConverter; only the null check happens here.
        return new HGResponseDataConverter().convert(body);
    }

    public static int sp2Pixel(Context context, float spValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 14 sp at a scaledDensity of
        // 2.75 is 38.5, and adding 0.5 gives 39.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }

    /**
     * True when the tap may go ahead: the previous accepted tap is at least 500 ms old.
     */
    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        // The very first call always passes. Example: with taps at 1000 ms and 1300 ms, the second
        // is refused and the stored time stays 1000, so a tap at 1600 ms passes.
        if (sLastClickTime != 0 && now - sLastClickTime < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        // Only accepted taps move the window; a refused tap does not extend it.
        sLastClickTime = now;
        return true;
    }

    /**
     * A mainland mobile number: 11 digits, starting 13 to 19.
     */
    public static boolean isPhoneNum(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isPhone(String phone) {
        // Trims surrounding spaces first, which isPhoneNum does not.
        return isPhoneNum(phone == null ? null : phone.trim());
    }

    /**
     * A cached account is a full phone number or its masked form "138****8901".
     */
    public static boolean isPhoneAccount(String account) {
        // The masked form accepts any second digit, while a full number needs a second digit from
        // 3 to 9.
        return isPhoneNum(account) || (account != null && MASKED_PHONE.matcher(account).matches());
    }

    /**
     * An 18-character resident ID number whose birth date is real and whose last character is the
     * ISO 7064 MOD 11-2 check code.
     */
    public static boolean checkIdNumber(String id) {
        if (id == null || !ID_NUMBER.matcher(id).matches()) {
            return false;
        }
        // A new formatter is made for each call because SimpleDateFormat keeps parse state and is
        // not thread-safe; non-lenient parsing rejects a date such as 30 February instead of
        // rolling it over.
        SimpleDateFormat birth = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        birth.setLenient(false);
        try {
            // Characters 6 to 13 hold the birth date, which must parse and must not lie in the
            // future.
            Date date = birth.parse(id.substring(6, 14));
            if (date == null || date.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        // The regex has already made the first 17 characters digits, so charAt minus '0' is each
        // digit's value before it is weighted.
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // A lowercase x is accepted because the last character is upper-cased before the
        // comparison.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    public static boolean isAliPayInstalled(Context context) {
        try {
            // Throws NameNotFoundException when the package is absent; any RuntimeException from
            // the package manager also counts as not installed.
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Formats a server timestamp in seconds in the Asia/Shanghai zone.
     */
    public static String formatData(String pattern, long seconds) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // Seconds become milliseconds for Date, and the output is in Shanghai time whatever the
        // device's own zone is.
        return format.format(new Date(seconds * 1000));
    }

    /**
     * How long ago a cached login was, from its "yyyy/MM/dd HH:mm" Shanghai time.
     */
    public static String countLoginTime(Context context, String loginTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Date date = format.parse(loginTime);
            // A time in the future is clamped to 0 and reads as just now. Example: 90 minutes ago
            // falls in the hours bucket as 1, and 1500 minutes ago falls in the days bucket as 1.
            long minutes = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 60000);
            if (minutes < 1) {
                return HGResource.getString(context, "hg_platform_login_time_just_now");
            } else if (minutes < 60) {
                return HGResource.getString(context, "hg_platform_login_time_minutes", new Object[]{minutes});
            } else if (minutes < 24 * 60) {
                return HGResource.getString(context, "hg_platform_login_time_hours", new Object[]{minutes / 60});
            }
            return HGResource.getString(context, "hg_platform_login_time_days", new Object[]{minutes / (24 * 60)});
        } catch (ParseException e) {
            // A string in any other format is returned unchanged.
            return loginTime;
        }
    }

    /**
     * Makes the user, privacy and children's privacy agreement titles in the text open their page.
     */
    public static SpannableStringBuilder getAgreementClick(String text, final Activity activity, final boolean underline, final String from) {
        SpannableStringBuilder ss = new SpannableStringBuilder(text);
        // An entry's position gives the type passed on, 1 for user, 2 for privacy and 3 for
        // children's privacy, and that type also picks the URL below.
        String[] names = {"hg_platform_user_agreement", "hg_platform_privacy_agreement", "hg_platform_child_privacy_agreement"};
        for (int i = 0; i < names.length; i++) {
            final String title = HGResource.getString(activity, names[i]);
            final int type = i + 1;
            // A missing resource string, or a title the text does not contain, is skipped; only
            // the first occurrence of each title becomes a link.
            int index = TextUtils.isEmpty(title) ? -1 : text.indexOf(title);
            if (index < 0) {
                continue;
            }
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The shared fast-click gate keeps a double tap from opening two dialogs.
                    if (!isClickAllowed()) {
                        return;
                    }
                    // The URL is read from HGConfig at tap time, not when the span is built.
                    String url = type == 1 ? HGConfig.INSTANCE.getAgreementUrls().getRegister()
                            : type == 2 ? HGConfig.INSTANCE.getAgreementUrls().getPrivacy()
                            : HGConfig.INSTANCE.getAgreementUrls().getChildrenPrivacy();
                    new UserAgreementDialog(activity, title, url, from, type).show();
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setColor(HGResource.getColor(activity, "color_4D4D4D"));
                    textPaint.setUnderlineText(underline);
                    // Clears any shadow the text view would otherwise draw under the link.
                    textPaint.clearShadowLayer();
                }
            }, index, index + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Adds a framework DialogFragment to the activity; other contexts show nothing.
     */
    public static void showAndroidPackageFragment(Context context, Fragment fragment, String tag) {
        show(context, fragment, tag, 0);
    }

    public static void showAndroidPackageFragmentWithStyle(Context context, Fragment fragment, String tag) {
        show(context, fragment, tag, HGResource.getStyle(context, "HGSDKDialogAnimation"));
    }

    private static void show(Context context, Fragment fragment, String tag, int transitionStyle) {
        // The miss is logged with the tag and the context, and the fragment is never added.
        if (!(context instanceof Activity)) {
            ULog.i(TAG, "show " + tag + " failed by context:" + context);
            return;
        }
        FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
        // A style of 0, as passed by showAndroidPackageFragment, means no transition is set.
        if (transitionStyle != 0) {
            transaction.setTransitionStyle(transitionStyle);
        }
        // commitAllowingStateLoss lets the add go through even after the Activity has saved its
        // state, at the cost of losing the fragment if the Activity is later restored.
        transaction.add(fragment, tag).commitAllowingStateLoss();
    }

    public static void showOneLoginFragment(Activity activity, boolean hasReturn, HGSDKFragmentResultCallback callback) {
        HGSDKOneLoginFragment fragment = new HGSDKOneLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_return", hasReturn);
        fragment.setArguments(bundle);
        fragment.setFragmentResultCallback(callback);
        showAndroidPackageFragment(activity, fragment, "one_login_fragment");
    }

    /**
     * The context must be an Activity for the fragment to appear; the from value travels in the
     * fragment's arguments.
     */
    public static void showQrCodeFragment(Context context, String from, HGSDKFragmentResultCallback callback) {
        HGSDKQrCodeFragment fragment = new HGSDKQrCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        fragment.setArguments(bundle);
        fragment.setFragmentResultCallback(callback);
        showAndroidPackageFragment(context, fragment, "qr_code_fragment");
    }

    public static void showVerifyFragment(Context context, HGSDKFragmentResultCallback callback) {
        HGSDKVerifyFragment fragment = new HGSDKVerifyFragment();
        fragment.setFragmentCallback(callback);
        showAndroidPackageFragment(context, fragment, "verify_fragment");
    }

    /**
     * extArgs is nested as a Bundle under its own key, next to type.
     */
    public static void showDeviceVerify(Context context, int type, Bundle extArgs, HGSDKFragmentResultCallback callback) {
        HGSDKDeviceVerifyFragment fragment = new HGSDKDeviceVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBundle("extArgs", extArgs);
        fragment.setArguments(bundle);
        fragment.setFragmentCallback(callback);
        showAndroidPackageFragment(context, fragment, "device_verify_fragment");
    }

    public static void showAppPayFragment(Context context, HGSDKFragmentResultCallback callback) {
        HGSDKAppPayFragment fragment = new HGSDKAppPayFragment();
        fragment.setFragmentCallback(callback);
        showAndroidPackageFragment(context, fragment, "app_pay_fragment");
    }

    public static void showAgreementUpdate(Context context, AgreementUpdateFragment.OnClickListener listener) {
        AgreementUpdateFragment fragment = new AgreementUpdateFragment();
        fragment.setClickListener(listener);
        showAndroidPackageFragment(context, fragment, "agreement_update_fragment");
    }

    public static void showWelcomeView(Context context) {
        showAndroidPackageFragment(context, new WelcomeFragment(), "welcome_fragment");
    }
}
