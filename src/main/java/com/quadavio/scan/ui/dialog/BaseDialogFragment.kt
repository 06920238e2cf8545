/*
 * Provides a common shell for modal dialogs: a root from DialogUi holding a top bar, a rounded
 * body with subclass content, a button row and an optional extra bottom view. Subclasses shape it
 * through initParams, buildBaseUIParams, buildChildBodyView, buildBottomView and the padding and
 * color hooks, which run during onCreate and onCreateView. Every way out, whether bar, buttons or
 * back, ends in dismissAndNotify, which dismisses and reports one Boolean to the TipsCallback.
 * After layout, two one-shot listeners cap the dialog at mDialogMaxHeight by shrinking the child
 * body view.
 */
package com.quadavio.scan.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.DialogFragment
import com.quadavio.scan.internal.ScanDisplay
import com.quadavio.scan.ui.ScanWindow

/**
 * The fragment registers itself as the dialog's key listener, so Back and Escape key events reach
 * onKey.
 */
abstract class BaseDialogFragment : DialogFragment(), DialogInterface.OnKeyListener, UIHelper {

    /**
     * Resource names passed to getColor and getDrawableId, looked up each time the body background
     * is built.
     */
    companion object {
        const val COLOR_BG_WHITE = "scan_color_bg_white"

        const val DIALOG_BODY_TOP = "scan_dialog_body_top"
        const val DIALOG_BODY_TOP_R = "scan_dialog_body_top_r"
        const val DIALOG_BODY_BOTTOM = "scan_dialog_body_bottom"
    }

    private var mTopBar: GLTopBar? = null
    private var mBodyView: RelativeLayout? = null
    private var mChildBodyView: View? = null
    private var mButtonsView: GLBottomButton? = null
    private var mSelfBottomView: View? = null
    /**
     * Set from buildBaseUIParams in onCreate; when null, getBaseUIParams falls back to the
     * defaults.
     */
    private var mChildBaseUIParams: BaseUIParams? = null
    /**
     * Assigned in onCreate, so getBaseUIParams and anything that calls it must not run before
     * then.
     */
    private lateinit var defaultBaseUIParams: BaseUIParams
    var mDialogView: LinearLayout? = null
    /**
     * Height limit in pixels, set at attach to 90% of ScanDisplay.minEdge; a value of 1000 gives
     * 900. Both layout listeners compare against it.
     */
    var mDialogMaxHeight: Int = 0
    /**
     * Generated ids let the RelativeLayout stack content, buttons and the extra bottom view with
     * BELOW rules.
     */
    private val idContent = View.generateViewId()
    private val idButtons = View.generateViewId()
    private val idSelfBottom = View.generateViewId()

    /**
     * Cleared after its first result, so each dialog reports at most once.
     */
    private var mTipsCallback: TipsCallback? = null
    private var mContext: Context? = null
    /**
     * Kept so onDestroyView can unregister exactly the callback added on API 33 and later.
     */
    private var dialogBackInvokedCallback: OnBackInvokedCallback? = null
    private var dialogBackInvokedDispatcher: OnBackInvokedDispatcher? = null

    fun setTipsCallback(callback: TipsCallback?) {
        this.mTipsCallback = callback
    }

    override fun getUICtx(): Context {
        // Falls back to requireContext, which throws if the fragment is not attached.
        return mContext ?: requireContext()
    }

    private fun getBaseUIParams(): BaseUIParams {
        return mChildBaseUIParams ?: defaultBaseUIParams
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mDialogMaxHeight = (ScanDisplay.minEdge(context) * .9f).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity back presses go to handleDialogBackPressed only while this fragment is at least
        // started, since the callback is tied to its lifecycle.
        registerBackNavigation()
        // Runs before the defaults are built, so subclasses can read their arguments before
        // buildBaseUIParams sees them.
        initParams(arguments)
        defaultBaseUIParams = BaseUIParams(
            dp2Px(422f),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            "",
            TopBarBgType.NORMAL_SIZE,
            true,
            false,
            mutableListOf()
        )
        // Subclasses may return the given defaults unchanged, a changed copy or new params.
        mChildBaseUIParams = buildBaseUIParams(defaultBaseUIParams)
        // A restored instance closes itself instead of being shown again; any exception from
        // dismissing is passed to error rather than thrown.
        if (savedInstanceState != null) {
            try {
                dismissAllowingStateLoss()
            } catch (e: Exception) {
                error("dismissIfSavedInstanceState", e)
            }
        }
    }

    private fun registerBackNavigation() {
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleDialogBackPressed()
            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnKeyListener(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Touch outside and system cancel are off, so the only ways out are the bar, the buttons
        // and the back handling, and all of them report a result.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        registerDialogBackNavigation(dialog)
        return dialog
    }

    private fun registerDialogBackNavigation(dialog: Dialog) {
        // OnBackInvokedDispatcher exists only from API 33 (TIRAMISU); older versions rely on onKey
        // and the activity callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }
        val callback = OnBackInvokedCallback { handleDialogBackPressed() }
        val dispatcher = dialog.onBackInvokedDispatcher
        dialogBackInvokedCallback = callback
        dialogBackInvokedDispatcher = dispatcher
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Size comes from getBaseUIParams; initView is passed as the callback that fills the root
        // LinearLayout.
        return DialogUi.createDialogRootView(
            getUICtx(),
            getBaseUIParams().dialogWidth,
            getBaseUIParams().dialogHeight,
            ::initView
        )
    }

    private fun initView(dialogView: LinearLayout) {
        mDialogView = dialogView
        // The top bar is a fixed 60dp row; CLOSE maps to onTopBarRightClose and any other action
        // to onTopBarLeftBack, and both report false.
        mTopBar = GLTopBar(getUICtx()).also { topBar ->
            topBar.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp2Px(60f)
            )
            topBar.setParams(getBaseUIParams())
            topBar.setCallBack { action ->
                if (action == TopBarAction.CLOSE) {
                    onTopBarRightClose()
                } else {
                    onTopBarLeftBack()
                }
            }
            dialogView.addView(topBar)
        }

        mBodyView = RelativeLayout(getUICtx()).also { body ->
            body.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // false keeps the top corners square so the body meets the top bar.
            body.background = createBodyViewBg(false)
            body.setPadding(
                0,
                0,
                0,
                getBodyViewPaddingBottom()
            )
            initBaseBodyView(body)
            dialogView.addView(body)
        }

        // With buttons, the height check waits for GLBottomButton's height listener; without them,
        // one global layout pass checks the dialog height once.
        if (getBaseUIParams().buttons.isNotEmpty()) {
            return
        }

        dialogView.viewTreeObserver?.addOnGlobalLayoutListener(
            DialogHeightLayoutListener(dialogView, this)
        )
    }

    private fun initBaseBodyView(bodyView: RelativeLayout) {
        buildChildBodyView(getUICtx())?.also { contentView ->
            mChildBodyView = contentView
            contentView.id = idContent
            contentView.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            bodyView.addView(contentView)
        }

        mButtonsView = GLBottomButton(getUICtx()).also { bottomButtons ->
            bottomButtons.id = idButtons

            bottomButtons.setData(getBaseUIParams())
            bottomButtons.setPadding(
                getDefaultPaddingHorizontal(), 0,
                getDefaultPaddingHorizontal(), 0
            )
            bottomButtons.gravity = Gravity.CENTER_HORIZONTAL
            bottomButtons.layoutParams =
                RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Buttons sit under the content, and the extra bottom view sits under the buttons.
                addRule(RelativeLayout.BELOW, idContent)
            }
            // With one button any press counts as confirm (true); with more, YES confirms and any
            // other button cancels (false).
            bottomButtons.setCallBack { it ->
                if (getBaseUIParams().buttons.size == 1) {
                    onSingleButtonClick()
                } else {
                    when (it) {
                        DialogButton.YES -> {
                            onButtonRightClick()
                        }
                        else -> {
                            onButtonLeftClick()
                        }
                    }
                }
            }
            // Each reported height adds a one-shot listener that caps the dialog on the next
            // layout pass, using that height.
            bottomButtons.setHeightListener { it ->
                mDialogView?.let { view ->
                    view.viewTreeObserver?.addOnGlobalLayoutListener(
                        ButtonHeightLayoutListener(this, it))
                }
            }
            bodyView.addView(bottomButtons)
        }

        buildBottomView(getUICtx())?.also { bottomView ->
            mSelfBottomView = bottomView
            bottomView.id = idSelfBottom
            bottomView.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.BELOW, idButtons)
            }
            bodyView.addView(bottomView)
        }
    }

    /**
     * Caps a too-tall dialog by giving the child body view a fixed height: the limit minus the top
     * bar, body bottom padding, extra bottom view and bottomHeight. Example: limit 900, bar 180,
     * padding 0, bottom view 0, buttons 120 gives content 600. Does nothing if the dialog is
     * unmeasured or already fits, or if there is no child body view.
     */
    fun calculateDialogWindowHeight(bottomHeight: Int) {
        val currentHeight = mDialogView?.measuredHeight ?: 0
        if (currentHeight <= 0 || currentHeight <= mDialogMaxHeight) return
        val maxContentHeight = mDialogMaxHeight - (mTopBar?.measuredHeight ?: 0) -
            getBodyViewPaddingBottom() - (mSelfBottomView?.measuredHeight ?: 0) - bottomHeight
        // The new params carry no RelativeLayout rules, which the content view does not need
        // because it is the top item.
        mChildBodyView?.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            maxContentHeight
        )
    }

    override fun onResume() {
        super.onResume()
        // Skipped when no window exists yet.
        ScanWindow.applyDialogFullScreen(dialog?.window ?: return)
    }

    override fun onDestroyView() {
        // Unregistered before the view goes away so the dialog's dispatcher no longer calls back
        // into this fragment.
        unregisterDialogBackNavigation()
        super.onDestroyView()
    }

    private fun unregisterDialogBackNavigation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below API 33 nothing was registered, so only the fields are cleared.
            dialogBackInvokedCallback = null
            dialogBackInvokedDispatcher = null
            return
        }
        val callback = dialogBackInvokedCallback
        val dispatcher = dialogBackInvokedDispatcher
        if (callback != null && dispatcher != null) {
            dispatcher.unregisterOnBackInvokedCallback(callback)
        }
        dialogBackInvokedCallback = null
        dialogBackInvokedDispatcher = null
    }

    open fun initParams(arguments: Bundle?) {}

    /**
     * Bottom padding of the body; also subtracted when capping the height.
     */
    open fun getBodyViewPaddingBottom(): Int {
        return 0
    }

    /**
     * Resource name given to getColor for the body fill.
     */
    open fun getBodyViewBgColorRes(): String {
        return COLOR_BG_WHITE
    }

    open fun buildBaseUIParams(baseUIParams: BaseUIParams): BaseUIParams {
        return baseUIParams
    }

    /**
     * Optional view under the buttons; its measured height counts against the height cap.
     */
    open fun buildBottomView(context: Context): View? {
        return null
    }

    /**
     * Optional content at the top of the body; this is the view that is shrunk when the dialog is
     * too tall.
     */
    open fun buildChildBodyView(context: Context): View? {
        return null
    }

    protected fun getDefaultPaddingHorizontal(): Int {
        return dp2Px(24f)
    }

    /**
     * For dialogs shown without a bar: GONE frees the bar's 60dp, and the body is redrawn with
     * rounded top corners and the DIALOG_BODY_TOP_R image.
     */
    open fun hideTopBarAndUpdateBodyBg() {
        mTopBar?.visibility = View.GONE
        mBodyView?.background = createBodyViewBg(true)
    }

    private fun onTopBarLeftBack() {
        dismissAndNotify(false)
    }

    private fun onTopBarRightClose() {
        dismissAndNotify(false)
    }

    private fun onButtonLeftClick() {
        dismissAndNotify(false)
    }

    private fun onButtonRightClick() {
        dismissAndNotify(true)
    }

    private fun onSingleButtonClick() {
        dismissAndNotify(true)
    }

    /**
     * Dismisses first, then reports; the callback is dropped afterwards so later calls dismiss
     * without notifying.
     */
    private fun dismissAndNotify(value: Boolean) {
        dismissAllowingStateLoss()
        mTipsCallback?.onResult(value)
        mTipsCallback = null
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only key-down of Back or Escape is handled and consumed; every other event goes on to
        // default handling.
        if (event?.action == KeyEvent.ACTION_DOWN &&
            (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
        ) {
            return handleDialogBackPressed()
        }
        return false
    }

    /**
     * Picks the action a visible control would take: left back, then right close, then the
     * cancelling left button when there are several buttons, otherwise the single button, which
     * reports true. Always returns true so callers treat the event as consumed.
     */
    private fun handleDialogBackPressed(): Boolean {
        val baseUIParams = getBaseUIParams()
        if (baseUIParams.showLeftBack) {
            onTopBarLeftBack()
        } else if (baseUIParams.showRightClose) {
            onTopBarRightClose()
        } else if (baseUIParams.buttons.size > 1) {
            onButtonLeftClick()
        } else {
            onSingleButtonClick()
        }
        return true
    }

    /**
     * Builds a fill in the body color with 12dp rounding, plus corner images when both are found.
     */
    private fun createBodyViewBg(noBar: Boolean): LayerDrawable {
        val shape = GradientDrawable().apply {
            this.shape = GradientDrawable.RECTANGLE
            setColor(getColor(getBodyViewBgColorRes()))
            val topRadius = dp2Px(12f).toFloat()
            val bottomRadius = dp2Px(12f).toFloat()
            // Radii run in x,y pairs clockwise from top-left; noBar rounds all four corners,
            // otherwise only the bottom two.
            cornerRadii = if (noBar) {
                floatArrayOf(
                    topRadius, topRadius, topRadius,
                    topRadius, bottomRadius, bottomRadius,
                    bottomRadius, bottomRadius
                )
            } else {
                floatArrayOf(
                    0f, 0f, 0f,
                    0f, bottomRadius, bottomRadius,
                    bottomRadius, bottomRadius
                )
            }
        }
        val topDrawableRes = getDrawableId(
            if (noBar) {
                DIALOG_BODY_TOP_R
            } else {
                DIALOG_BODY_TOP
            }
        )
        // Non-positive ids are treated as a missing image.
        val topDrawable = if (topDrawableRes > 0) {
                createPositionedBitmapDrawable(topDrawableRes, Gravity.TOP or Gravity.LEFT)
            } else {
                null
            }
        val bottomDrawableRes = getDrawableId(DIALOG_BODY_BOTTOM)
        val bottomDrawable = if (bottomDrawableRes > 0) {
                createPositionedBitmapDrawable(bottomDrawableRes, Gravity.BOTTOM or Gravity.RIGHT)
            } else {
                null
            }
        // If either image is missing neither is used, which leaves only the shape.
        return if (topDrawable != null && bottomDrawable != null) {
            LayerDrawable(arrayOf(shape, topDrawable, bottomDrawable))
        } else {
            LayerDrawable(arrayOf(shape))
        }
    }

    private fun createPositionedBitmapDrawable(drawableRes: Int, gravityValue: Int): BitmapDrawable {
        // Setting gravity makes the bitmap draw at its own size in the given corner instead of
        // stretching to fill the bounds.
        val bitmap = BitmapFactory.decodeResource(getUICtx().resources, drawableRes)
        return BitmapDrawable(getUICtx().resources, bitmap).also { drawable ->
            drawable.gravity = gravityValue
        }
    }
}
