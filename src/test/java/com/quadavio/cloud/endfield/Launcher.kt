/*
 * Drives the app under Robolectric the way a user and Android would. start() resets the
 * process-wide click debounce and HG SDK login state, builds the launcher activity from the
 * manifest intent, and then idles. idle() runs the main looper and builds every activity the app
 * started in the app's own package, so activities grows in launch order and top is always the
 * newest. Intents aimed at other apps are kept in outside instead. The wait helpers poll idle()
 * and a condition up to 300 times at 50 ms apart (about 15 s), and fail with the current screen
 * text. The dialog and text helpers read both AndroidX and framework fragments of the top
 * activity. toHome strings these steps together into a first start.
 */
package com.quadavio.cloud.endfield

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.quadavio.cloud.endfield.splash.GameProtocolDialog
import com.quadavio.cloud.endfield.splash.SplashActivity
import com.quadavio.cloud.home.HomeActivity
import com.quadavio.cloud.home.R as HomeR
import com.quadavio.platform.hgsdk.R as HgR
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKLoginFragment
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKVerifyFragment
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import com.quadavio.cloud.coreui.debounce.ClickDebounceUtil
import com.quadavio.platform.hgsdk.HGSDK
import com.quadavio.platform.hgsdk.contants.SDKState
import stubs.server.HGAccountService
import stubs.server.StubServer

/**
 * Test helper: starts the app as Android would (the Application, then the launcher activity of the
 * manifest) against the stand-in servers, acts as the user on each screen, and describes the
 * screens it reaches.
 */
class Launcher(private val print: Boolean = false) {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Last screen text printed, so print mode writes a screen only when it changes.
     */
    private var lastScreen = ""
    /** Every activity this run started, the launcher first. */
    val activities = mutableListOf<Activity>()
    /** Intents the app sent to other apps. */
    val outside = mutableListOf<Intent>()

    /**
     * Must be called once per Launcher before anything else: it fills activities, and top needs at
     * least one entry.
     */
    fun start(): SplashActivity {
        StubServer.start()
        // The click debounce is one object per process; a new run starts with no click recorded.
        ReflectionHelpers.setField(ClickDebounceUtil, "lastClickTimeMap", mutableMapOf(ClickDebounceUtil.GLOBAL_SCOPE to 0L))
        // So is the HG SDK: a new run starts logged out, with no page open.
        if (SDKState.State > SDKState.INIT_FINISH) {
            SDKState.State = SDKState.LOGIN_FINISH
            HGSDK.getInstance().logout(Robolectric.buildActivity(Activity::class.java).setup().get())
        }
        // No Google Play services here: the advertising-id lookup is refused.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        // Built from the manifest's launch entry, so the test opens whichever activity the
        // manifest marks as the launcher.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Intent(launch) copies the intent, so the package manager's own instance is not the one
        // handed to the activity.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(launch)).setup().get()
        activities.add(splash)
        // Idling here runs the splash's first posts and starts whatever activity it asks for right
        // away.
        idle()
        return splash
    }

    /**
     * The most recently started activity; finished ones stay in the list unless a caller removes
     * them.
     */
    val top: Activity get() = activities.last()

    /** Runs the main looper, then starts any activity the app asked for, as Android would. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        while (true) {
            // nextStartedActivity pops one recorded intent per call and returns null once the
            // queue is empty, which ends the loop.
            val intent = shadowOf(app).nextStartedActivity ?: break
            // Intents for other apps (a permission request, a browser) are kept for the test to read.
            if (intent.component?.packageName != app.packageName) { outside.add(intent); continue }
            // Only in-app intents get here, so their component names a class on the test
            // classpath.
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activities.add(Robolectric.buildActivity(cls, intent).setup().get())
            // The looper is idled after each new activity, because its setup may start yet another
            // one that the loop then picks up.
            shadowOf(Looper.getMainLooper()).idle()
        }
        if (print) {
            val s = screen()
            if (s != lastScreen) println("SCREEN $s")
            lastScreen = s
        }
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        // 300 rounds with a 50 ms sleep each give about 15 s of wall time; each round idles first,
        // so work already due counts before the check.
        repeat(300) {
            idle()
            if (condition()) return
            Thread.sleep(50)
        }
        // The failure message carries the current screen so a timeout shows where the flow
        // stopped.
        fail("timed out waiting for $what; on screen: ${screen()}")
    }

    /** Clicks at a user's pace, past the buttons' debounce. */
    fun click(view: View) {
        // Both wall-clock and looper time move forward by 600 ms, because a debounce may read
        // either clock.
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
        idle()
    }

    /** The dialog of [cls] (the app's or the SDK's) shown on the top activity, if any. */
    fun <T> dialog(cls: Class<T>): T? {
        val act = top
        // A FragmentActivity's AndroidX fragments come first and the framework fragments after
        // them, so lastOrNull prefers a framework dialog when both match.
        val frags: List<Any> = (act as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty() +
            act.fragmentManager.fragments
        // The cast is unchecked, but isInstance has already matched cls.
        @Suppress("UNCHECKED_CAST")
        return frags.lastOrNull { cls.isInstance(it) && isShown(it) } as T?
    }

    fun <T> waitDialog(cls: Class<T>): T {
        waitFor(cls.simpleName) { dialog(cls) != null }
        return dialog(cls)!!
    }

    /** A shown dialog whose texts contain [text]. */
    fun dialogWith(text: String): View? = dialogViews().firstOrNull { v -> texts(v).any { it.contains(text) } }

    fun waitDialogWith(text: String): View {
        waitFor("a dialog with \"$text\"") { dialogWith(text) != null }
        return dialogWith(text)!!
    }

    /** Clicks the view under [root] whose text is [text]. */
    fun clickText(root: View, text: String) {
        // Only visible views are searched, and the text must equal the given text exactly, not
        // just contain it.
        val view = find(root) { it is TextView && it.text.toString() == text } ?: fail("no \"$text\" in ${texts(root)}")
        var v: View = view as View
        // Climbs to the nearest ancestor with a click listener, since a label inside a button
        // layout usually has none of its own.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        click(v)
    }

    /**
     * A dialog fragment counts as shown only while its dialog is showing; a plain framework
     * fragment counts once it has a view.
     */
    private fun isShown(f: Any): Boolean = when (f) {
        is Fragment -> f.isAdded && (f !is DialogFragment || f.dialog?.isShowing == true)
        is android.app.DialogFragment -> f.isAdded && f.dialog?.isShowing == true
        is android.app.Fragment -> f.isAdded && f.view != null
        else -> false
    }

    private fun dialogViews(): List<View> {
        val act = top
        val views = mutableListOf<View>()
        (act as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach {
            // The dialog's window decor view is the root that is searched, because a dialog's
            // views are not in the activity's hierarchy.
            if (it is DialogFragment && isShown(it)) it.dialog?.window?.decorView?.let(views::add)
        }
        act.fragmentManager.fragments.forEach {
            if (it is android.app.DialogFragment && isShown(it)) it.dialog?.window?.decorView?.let(views::add)
        }
        return views
    }

    /** The top activity and the dialogs over it, with their visible texts; [brackets] mark buttons. */
    fun screen(): String {
        val act = top
        val parts = mutableListOf(act.javaClass.simpleName + ": " + texts(act.window.decorView).joinToString(" "))
        for (v in dialogViews()) parts.add("dialog: " + texts(v).joinToString(" "))
        return parts.joinToString("\n  ")
    }

    private fun find(v: View, match: (View) -> Boolean): View? {
        // A hidden view hides its whole subtree, so the search prunes there.
        if (v.visibility != View.VISIBLE) return null
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun texts(v: View): List<String> {
        val out = mutableListOf<String>()
        // Counts the TextViews below a view, so that a clickable container is marked as a button
        // only when it holds exactly one text.
        fun textCount(v: View): Int = if (v is ViewGroup) (0 until v.childCount).sumOf { textCount(v.getChildAt(it)) } else if (v is TextView) 1 else 0
        fun walk(v: View, button: Boolean) {
            if (v.visibility != View.VISIBLE) return
            // A clickable ancestor passes its button mark down, so the single text inside it is
            // bracketed.
            val clickable = button || (v.hasOnClickListeners() && textCount(v) == 1)
            // An empty EditText shows its hint in angle brackets instead.
            if (v is EditText && v.text.isBlank() && !v.hint.isNullOrBlank()) out.add("<${v.hint}>")
            if (v is TextView && v.text.isNotBlank()) {
                // Texts longer than 80 characters are cut to 77 plus "...", so a 100-character
                // paragraph becomes exactly 80.
                val t = v.text.toString().replace('\n', ' ').let { if (it.length > 80) it.take(77) + "..." else it }
                out.add(if (clickable && v !is EditText) "[$t]" else t)
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), clickable)
        }
        walk(v, false)
        return out
    }

    /**
     * A first start as a user makes it: agrees to the privacy policy, logs in with a phone code,
     * agrees to the game protocol if asked, and waits for the home screen.
     */
    fun toHome(phone: String = "13800138000"): HomeActivity {
        start()
        agreeToPrivacy()
        loginByPhoneCode(phone)
        // Waits for either outcome, because the game protocol dialog appears only for accounts
        // that have not yet agreed.
        waitFor("home") { top is HomeActivity || dialog(GameProtocolDialog::class.java) != null }
        // If the dialog is there, the checkbox must be ticked before agree is clicked.
        dialog(GameProtocolDialog::class.java)?.requireView()?.let {
            click(it.findViewById(R.id.iv_checkbox))
            click(it.findViewById(R.id.btn_agree))
        }
        waitFor("home") { top is HomeActivity }
        return top as HomeActivity
    }

    /** Agrees on the privacy-policy dialog of the first start. */
    fun agreeToPrivacy() {
        val agree = app.getString(R.string.splash_protocol_dialog_btn_agree)
        clickText(waitDialogWith(agree), agree)
    }

    /** Home "Start", then "Play anyway" on mobile data (Robolectric's network): the enter-game flow begins. */
    fun startGame(home: HomeActivity) {
        click(home.findViewById(HomeR.id.start_game))
        val anyway = app.getString(HomeR.string.home_enter_game_mobile_start)
        clickText(waitDialogWith(anyway), anyway)
    }

    /** A user's tap on a view that reacts to touch, not to click (a switch, a floating window). */
    fun tap(view: View) {
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // DOWN then UP at (1, 1) with zero times, enough for views that act on the touch
            // sequence rather than on performClick.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
        idle()
    }

    /** The texts of every window the app shows (the marquee floats in a window of its own). */
    fun windowTexts(): List<String> {
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        val windows = android.view.WindowManagerGlobal.getInstance()
        // Reads every root view the window manager holds, so windows outside any activity, like
        // the floating marquee, are included.
        return windows.viewRootNames.flatMap { texts(windows.getRootView(it)) }
    }

    /** On the login page: a new phone number logs in with the code the stand-in sent, then passes real-name. */
    fun loginByPhoneCode(phone: String) {
        val login = waitDialog(HGSDKLoginFragment::class.java)
        fun <T : View> find(id: Int): T = login.dialog!!.findViewById(id)
        // If the phone field is missing, another login page is open, and "other login" switches to
        // the phone-code page.
        if (login.dialog!!.findViewById<View>(HgR.id.hg_login_view_edit_text_input_phone_number) == null) {
            click(find(HgR.id.hg_login_view_button_other_login))
        }
        find<EditText>(HgR.id.hg_login_view_edit_text_input_phone_number).setText(phone)
        find<CheckBox>(HgR.id.hg_login_view_check_box_check_agreement).isChecked = true
        click(find(HgR.id.hg_login_view_button_send_auth_code))
        // The code is read from the stub account service once the send request has reached it.
        waitFor("phone code") { HGAccountService.lastPhoneCode(phone) != null }
        // Reads the code again because the wait above only checked that it exists.
        find<EditText>(HgR.id.hg_login_view_edit_text_input_auth_code).setText(HGAccountService.lastPhoneCode(phone))
        click(find(HgR.id.hg_login_view_button_auth_login))
        // A new phone number is routed to real-name verification after the code login.
        val verify = waitDialog(HGSDKVerifyFragment::class.java)
        verify.dialog!!.findViewById<EditText>(HgR.id.hg_verify_view_edit_text_input_name).setText("Li Lei")
        verify.dialog!!.findViewById<EditText>(HgR.id.hg_verify_view_edit_text_input_id_number).setText("110101199003074514")
        click(verify.dialog!!.findViewById(HgR.id.hg_verify_view_button_verify))
    }
}
