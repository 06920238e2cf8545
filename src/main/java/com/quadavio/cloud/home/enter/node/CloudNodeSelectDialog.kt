/*
 * Shows a list of cloud nodes with the first one preselected, and counts down 60 seconds on the
 * enter button before pressing it automatically. newInstance stores a copy of the list, and
 * initData, or setNodeList once the dialog is attached, passes it to updateNodeList.
 * updateNodeList builds the adapter, sets selectedNode and starts the timer. Row taps replace
 * selectedNode. The enter button hands selectedNode to onSureClick, and the close icon calls
 * onCancelClick. The timer stops in onPause, starts again in onResume and is cancelled when the
 * view is destroyed.
 */
package com.quadavio.cloud.home.enter.node

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quadavio.cloud.core.retrofit.response.CloudNode
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.architecture.IMarqueeOverlay
import com.quadavio.cloud.coreui.dialog.BaseDialogFragment
import com.quadavio.cloud.coreui.dialog.OnDialogClick
import com.quadavio.cloud.coreui.widget.HGCloudButton
import com.quadavio.cloud.home.enter.EnterGameEvent
import com.quadavio.cloud.home.enter.EnterGameViewModel
import com.quadavio.cloud.home.utils.homeLogger

class CloudNodeSelectDialog : BaseDialogFragment<CloudNode>(), IMarqueeOverlay {

    private var ivClose: ImageView? = null
    private var btnEnterGame: HGCloudButton? = null
    private var nodeRecyclerView: RecyclerView? = null

    private var nodeList: List<CloudNode> = emptyList()

    var selectedNode: CloudNode? = null
        set(value) {
            field = value
        }

    private var nodeListAdapter: NodeListAdapter? = null

    var enterGameViewModel: EnterGameViewModel? = null

    private var countDownTimer: CountDownTimer? = null

    private var countDownPaused = false

    companion object {
        private const val TAG = "CloudNodeSelectDialog"

        /**
         * 60000 ms with a 1000 ms tick gives about one onTick per second for a 60 second
         * countdown.
         */
        private const val COUNTDOWN_DURATION = 60000L

        private const val COUNTDOWN_INTERVAL = 1000L

        /**
         * Called before the dialog is attached, so setNodeList only stores the list here and the
         * rows appear later in initData.
         */
        fun newInstance(
            nodeList: List<CloudNode>,
            dialogClick: OnDialogClick<CloudNode>?,
            enterGameViewModel: EnterGameViewModel
        ): CloudNodeSelectDialog {
            val dialog = CloudNodeSelectDialog()
            dialog.enterGameViewModel = enterGameViewModel
            dialog.setNodeList(nodeList)
            dialog.setOnDialogClick(dialogClick)
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        canOutSideBackDismiss = false
    }

    override fun getStyleId() = R.style.WeLink_UI_Full_DialogFragment_Style

    override fun getLayoutId() = com.quadavio.cloud.home.R.layout.home_enter_cloud_node_select_dialog

    override fun getDialogContentView() =
        mRootView?.findViewById<View>(com.quadavio.cloud.home.R.id.container_dialog)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(layoutId, container, true)
        // Root taps go to onRootViewClick, which is empty, so tapping around the content neither
        // dismisses the dialog nor selects anything.
        rootView.setOnClickListener { onRootViewClick() }
        rootView.isFocusable = false
        mRootView = rootView
        return rootView
    }

    override fun onRootViewClick() {}

    override fun initView() {
        ivClose = mRootView?.findViewById(com.quadavio.cloud.home.R.id.iv_close)
        btnEnterGame = mRootView?.findViewById(com.quadavio.cloud.home.R.id.btn_enter_game)
        nodeRecyclerView = mRootView?.findViewById(com.quadavio.cloud.home.R.id.node_recycler_view)

        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = RecyclerView.VERTICAL // 设置为垂直滑动
        nodeRecyclerView?.layoutManager = mLayoutManager
    }

    override fun initListener() {
        ivClose?.setOnClickListener {
            // The timer is cancelled before dismissing so that onFinish cannot auto-click the
            // button after the dialog is closed.
            cancelCountDownTimer()
            mOnDialogClick?.onCancelClick()
            dismiss()
        }

        btnEnterGame?.setOnClickListener {
            val selected = selectedNode
            // selectedNode stays null only when no non-empty list has reached updateNodeList; then
            // a tap, or the timer's auto-click, only logs a warning.
            if (selected != null) {
                homeLogger.d(TAG, "btn_enter_game clicked, selectedNode: $selected")
                cancelCountDownTimer()
                mOnDialogClick?.onSureClick(selected)
                dismiss()
            } else {
                homeLogger.w(TAG, "btn_enter_game clicked but no node selected")
            }
        }
    }

    override fun initData() {
        // Shows a list given before attachment, because setNodeList skips updateNodeList until
        // isAdded is true.
        if (nodeList.isNotEmpty()) {
            updateNodeList(nodeList)
        }
    }

    fun setNodeList(nodeList: List<CloudNode>) {
        // toList makes a new list, so later changes to the caller's list do not change the rows
        // shown.
        this.nodeList = nodeList.toList()
        if (isAdded && this.nodeList.isNotEmpty()) {
            updateNodeList(this.nodeList)
        }
    }

    private fun updateNodeList(list: List<CloudNode>) {
        if (list.isEmpty()) {
            return
        }

        // The first node is preselected to match the adapter, which starts with mSelectPosition 0
        // and tags row 0 as recommended.
        selectedNode = list.first()
        // A new adapter is built on each call, so a second setNodeList after display resets the
        // selection to row 0 and restarts the full countdown.
        nodeListAdapter = NodeListAdapter(list, requireContext())
        nodeRecyclerView?.adapter = nodeListAdapter
        nodeListAdapter?.setItemClickListener(object : NodeListAdapter.OnClickListener {
            override fun onItemClick(position: Int) {
                // getOrNull keeps a position outside this list from throwing; it only logs.
                val clickedNode = list.getOrNull(position)
                if (clickedNode == null) {
                    homeLogger.w(TAG, "onItemClick invalid position: $position, size: ${list.size}")
                    return
                }

                homeLogger.d(TAG, "Node selected: ${clickedNode.nodeName}, position: $position")
                selectedNode = clickedNode
                enterGameViewModel?.let {
                    EnterGameEvent.trackSpeedTestChangeNode(it.eventLogService, clickedNode.nodeId)
                }
            }
        })

        startCountDownTimer()
    }

    private fun startCountDownTimer() {
        cancelCountDownTimer()
        countDownTimer = object : CountDownTimer(COUNTDOWN_DURATION, COUNTDOWN_INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so 59400 ms left shows as 59s.
                val remainingSeconds = (millisUntilFinished / 1000).toInt()
                // 格式化按钮文字，将 $ds 替换为剩余秒数
                val buttonTemplate = getString(com.quadavio.cloud.home.R.string.node_list_select_start_button)
                btnEnterGame?.text = buttonTemplate.replace("\$ds", "${remainingSeconds}s")
                homeLogger.d(TAG, "CountDownTimer onTick: $remainingSeconds seconds remaining")
            }

            override fun onFinish() {
                homeLogger.d(TAG, "CountDownTimer onFinish: Auto clicking btn_enter_game")
                // performClick runs the same listener as a real tap, so timeout enters with
                // whichever node is selected at that moment.
                btnEnterGame?.performClick()
            }
        }.start()
    }

    private fun cancelCountDownTimer() {
        countDownTimer?.cancel()
        // Setting this to null lets onPause tell whether a countdown is running.
        countDownTimer = null
    }

    private fun resetButtonText() {
        btnEnterGame?.setText(com.quadavio.cloud.home.R.string.node_list_select_start_button)
    }

    override fun onResume() {
        super.onResume()
        // The countdown restarts from the full 60 seconds, not from the time left at pause.
        if (countDownPaused) {
            countDownPaused = false
            startCountDownTimer()
        }
        // Runs on every resume, so the show event is logged again after returning from the
        // background; nodeId is empty when nothing is selected.
        enterGameViewModel?.let { viewModel ->
            EnterGameEvent.trackSpeedTestDialogShow(
                eventLog = viewModel.eventLogService,
                useDefaultNode = viewModel.mUseRecommendNode,
                nodeId = selectedNode?.nodeId ?: ""
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Stop the countdown while the dialog is not in the foreground; onResume starts it again.
        if (countDownTimer != null) {
            cancelCountDownTimer()
            countDownPaused = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stopped before the view references are cleared, so no tick or auto-click runs against a
        // destroyed view.
        cancelCountDownTimer()

        ivClose = null
        btnEnterGame = null
        nodeRecyclerView = null
    }
}
