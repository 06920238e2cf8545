/*
 * Builds a tip dialog on top of BaseDialogFragment. The companion show packs the title, subtitle,
 * icon type, content and button labels into the fragment arguments, and initParams reads them back
 * into fields. The overridden build hooks turn those fields into the base UI params and a vertical
 * body: an optional icon, an optional subtitle and a scrollable description. When the title is
 * null or empty, the top bar is hidden once the view exists.
 */
package com.quadavio.scan.ui.dialog

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager

class TipsFragment : BaseDialogFragment() {
    private var mTitle: String? = null
    private var mSubTitle: String? = null
    /**
     * Icon selector read in two places: 1 picks the info icon, 2 the question icon, and any other
     * value shows no icon. With an icon the body's bottom padding is 24dp instead of 20dp.
     */
    private var mIconType = 0
    private var mDesc: CharSequence? = null
    private var mButtons: List<String>? = null

    /**
     * A null bundle leaves every text field null and the icon type 0, so the dialog then has no
     * title, subtitle or icon, an empty description and an empty button list.
     */
    override fun initParams(bundle: Bundle?) {
        mTitle = bundle?.getString(KEY_TITLE)
        mSubTitle = bundle?.getString(KEY_SUB_TITLE)
        mIconType = bundle?.getInt(KEY_ICON_TYPE) ?: 0
        mDesc = bundle?.getCharSequence(KEY_CONTENT)
        mButtons = bundle?.getStringArrayList(KEY_BUTTONS)
    }

    override fun buildBaseUIParams(defaultBaseUIParams: BaseUIParams): BaseUIParams {
        defaultBaseUIParams.apply {
            showLeftBack = false
            title = mTitle ?: ""
            // Missing button labels become an empty list rather than null.
            buttons = mButtons ?: arrayListOf()
            singleBtnMinWidth = dp2Px(181.0f)
        }
        return defaultBaseUIParams
    }

    override fun getBodyViewPaddingBottom(): Int {
        return when (mIconType) {
            1 -> dp2Px(24.0f)
            2 -> dp2Px(24.0f)
            else -> dp2Px(20.0f)
        }
    }

    override fun buildChildBodyView(context: Context): View {
        val bodyView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val padding = getDefaultPaddingHorizontal()
            setPadding(padding, dp2Px(20.0f), padding, dp2Px(16.0f))
        }

        // ICON 图标
        var iconResName = ""
        when (mIconType) {
            1 -> iconResName = DIALOG_ICON_INFO
            2 -> iconResName = DIALOG_ICON_QUESTION
        }
        if (iconResName.isNotEmpty()) {
            val iconImage = ImageView(context).apply {
                setBackgroundResource(getDrawableId(iconResName))
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                    setMargins(0, 0, 0, dp2Px(10.0f))
                }
            }
            bodyView.addView(iconImage)
        }


        // subTitle 副标题
        mSubTitle?.let {
            val subTitleView = DialogUi.createText(context, it, COLOR_ICON_PRIMARY, 17.0f)
            // run makes DialogUi the receiver, so its member extensions setBold, autoAdjust and
            // enableScroll can be called on these views.
            DialogUi.run { subTitleView.setBold() }
            DialogUi.run { subTitleView.autoAdjust() }
            subTitleView.maxLines = 2
            subTitleView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
                setMargins(0, 0, 0, dp2Px(10.0f))
            }
            bodyView.addView(subTitleView)
        }

        // 文字描述
        val contentView = DialogUi.createText(context, mDesc ?: "").apply {
            // LinkMovementMethod lets links carried in a spanned description respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
            DialogUi.run { autoAdjust() }
        }
        // The wrapper returned by enableScroll, not contentView itself, is what gets the layout
        // params and is added to the body.
        val contentViewScroll = DialogUi.run { contentView.enableScroll() }
        // Zero height with weight 1 gives the scroll wrapper whatever vertical space the icon and
        // subtitle leave.
        contentViewScroll.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0,
            1.0f
        )
        bodyView.addView(contentViewScroll)

        return bodyView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = mTitle
        // Both null and an empty string count as no title, which matches the empty title that
        // buildBaseUIParams passes when mTitle is null.
        if (title == null || title.isEmpty()) {
            hideTopBarAndUpdateBodyBg()
        }
    }

    companion object {
        /**
         * Bundle keys shared by show and initParams; renaming a key on only one side would drop
         * that argument.
         */
        private const val KEY_TITLE = "title"

        private const val KEY_SUB_TITLE = "subTitle"

        private const val KEY_ICON_TYPE = "iconType"

        private const val KEY_CONTENT = "content"

        private const val KEY_BUTTONS = "buttons"

        /**
         * These are resource names rather than ids; the two icon names are resolved through
         * getDrawableId when the body is built.
         */
        const val DIALOG_ICON_INFO = "scan_dialog_icon_info"

        const val DIALOG_ICON_QUESTION = "scan_dialog_icon_question"

        const val COLOR_ICON_PRIMARY = "scan_color_icon_primary"


        private const val TAG = "scan_tips"

        fun show(
            fragmentManager: FragmentManager,
            title: String? = null,
            subTitle: String? = null,
            iconType: Int = 0,
            content: CharSequence? = null,
            buttons: List<String>,
            callback: TipsCallback?,
        ) {
            val dialog = TipsFragment()
            dialog.arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_SUB_TITLE, subTitle)
                putInt(KEY_ICON_TYPE, iconType)
                putCharSequence(KEY_CONTENT, content)
                // Bundle stores string lists only as ArrayList, so the incoming List is wrapped
                // before it is stored.
                putStringArrayList(KEY_BUTTONS, ArrayList(buttons))
            }
            dialog.setTipsCallback(callback)
            dialog.show(fragmentManager, TAG)
        }
    }
}
