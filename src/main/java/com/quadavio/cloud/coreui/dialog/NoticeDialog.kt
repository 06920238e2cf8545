/*
 * Shows a notice with a title, a content text and a close icon. create puts the title and content
 * in the arguments bundle, and initData reads them back, using string resources whenever either is
 * null or empty. Tapping the close icon runs the optional callback from setOnCloseClickListener
 * and then dismisses the dialog. show gives each instance a unique fragment tag when the caller
 * passes none.
 */
package com.quadavio.cloud.coreui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R
import java.util.UUID

class NoticeDialog : BaseDialogFragment<String>() {
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var ivClose: ImageView
    /**
     * Fallback tag for show, built from a random UUID plus the current milliseconds so each
     * instance gets a distinct tag.
     */
    private var dialogTag: String? = null

    private var onCloseClick: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        canOutSideBackDismiss = false
        // The tag is generated only once, because show may already have set it before onCreate
        // runs.
        if (dialogTag == null) {
            dialogTag = "NoticeDialog_${UUID.randomUUID()}_${System.currentTimeMillis()}"
        }
    }

    override fun getStyleId(): Int {
        return R.style.CommonDialog_Style
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_notice
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // An explicit tag wins, then dialogTag, else a fresh one, since show can run before
        // onCreate has made dialogTag; the chosen tag is stored back so it stays the same.
        val actualTag = tag ?: dialogTag ?: "NoticeDialog_${UUID.randomUUID()}_${System.currentTimeMillis()}"
        dialogTag = actualTag
        super.show(manager, actualTag)
    }

    override fun initView() {
        tvTitle = mRootView.findViewById(R.id.tv_title)
        tvContent = mRootView.findViewById(R.id.tv_content)
        ivClose = mRootView.findViewById(R.id.iv_close)
    }

    override fun initData() {
        // Retrieve all data from arguments
        arguments?.let { args ->
            val title = args.getString(KEY_TITLE)
            // TextUtils.isEmpty treats null and "" alike, so a missing title and an empty title
            // both fall back to the default title.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.text = title
            } else {
                tvTitle.text = UiUtils.getString(R.string.dialog_notice_title_free_time)
            }

            val content = args.getString(KEY_CONTENT)
            if (!TextUtils.isEmpty(content)) {
                tvContent.text = content
            } else {
                tvContent.text = UiUtils.getString(R.string.dialog_notice_content_free_time)
            }
        } ?: run {
            // If no arguments, use defaults
            tvTitle.text = UiUtils.getString(R.string.dialog_notice_title_free_time)
            tvContent.text = UiUtils.getString(R.string.dialog_notice_content_free_time)
        }

        initGravity(Gravity.CENTER)
    }

    override fun initListener() {
        ivClose.setOnClickListener {
            // The callback runs first and the dialog then dismisses itself; with no callback set
            // it only dismisses.
            onCloseClick?.invoke()
            dismiss()
        }
        // The empty listener consumes clicks on the content area so they do not reach the root
        // view; the safe call skips this if the layout has no such id.
        mRootView.findViewById<View>(R.id.dialog_content)?.setOnClickListener {
            // Prevent click from propagating to root view
        }
    }

    override fun onRootViewClick() {
    }

    /**
     * Returns this for chaining, e.g. NoticeDialog.create(title = "Hi").setOnCloseClickListener {
     * }.
     */
    fun setOnCloseClickListener(listener: () -> Unit): NoticeDialog {
        this.onCloseClick = listener
        return this
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_CONTENT = "content"

        @JvmStatic
        fun create(
            title: String? = null,
            content: String? = null
        ): NoticeDialog {
            val dialog = NoticeDialog()
            val args = Bundle()
            // Null values are stored as well, and initData then shows the default text for them.
            args.putString(KEY_TITLE, title)
            args.putString(KEY_CONTENT, content)
            dialog.arguments = args
            return dialog
        }
    }
}
