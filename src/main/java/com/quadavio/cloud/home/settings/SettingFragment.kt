package com.quadavio.cloud.home.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.widget.bubble.CloudBubble
import com.quadavio.cloud.home.HomeActivity
import com.quadavio.cloud.home.HomeEvent
import com.quadavio.cloud.home.R
import com.quadavio.cloud.home.databinding.HomeFragmentSettingBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class SettingFragment : Hilt_SettingFragment<HomeFragmentSettingBinding>() {

    private val viewModel: SettingViewModel by viewModels()
    private var currentBubble: CloudBubble? = null

    @Inject
    lateinit var eventLogService: IEventLogService

    private var settingAdapter: SettingAdapter? = null

    companion object {
        private const val ITEM_ID_USE_RECOMMENDED_NODE = 1
        private const val ITEM_ID_VIBRATION_ON_QUEUE_COMPLETE = 2
        private const val ITEM_ID_KEEP_SCREEN_ON_WHILE_QUEUING = 3
        private const val ENTRANCE_CONTENT_DELAY_MS = 120L
        private const val ENTRANCE_CONTENT_DURATION_MS = 520L
        private const val ENTRANCE_CONTENT_OFFSET_DP = 28
        private const val ENTRANCE_MASK_DURATION_MS = 360L
    }

    override val layoutId: Int get() = R.layout.home_fragment_setting

    override val embeddedAsFullScreenContent: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.init()
        initObserver()

        // 返回键关闭设置页
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                closeFragment()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // 设置标题
        mViewBinding.setTitleText(getString(R.string.setting_title))

        // 消费面板触摸事件，避免点击透传
        mViewBinding.root.setOnClickListener { }

        // 设置关闭按钮点击事件
        mViewBinding.llTitleContainer.ivClose.setOnClickListener {
            HomeEvent.trackSettingsPageClose(eventLogService)
            closeFragment()
        }

        initListView()
        setupEntranceAnimation(savedInstanceState)

        return view
    }

    private fun setupEntranceAnimation(savedInstanceState: Bundle?) {
        val contentPanel = mViewBinding.clSettingPanel
        val closeArea = mViewBinding.blurSettingScrim

        // When state is restored (for example after a configuration change), the entrance is
        // skipped and both views are shown in their final state at once.
        if (savedInstanceState != null) {
            contentPanel.alpha = 1f
            contentPanel.translationY = 0f
            closeArea.alpha = 1f
            return
        }

        contentPanel.alpha = 0f
        // The panel starts 28 dp below its resting place and slides up to 0 while fading in.
        contentPanel.translationY = UiUtils.dp2px(requireContext(), ENTRANCE_CONTENT_OFFSET_DP).toFloat()
        closeArea.alpha = 0f

        // Deferred with post so the slide runs as a later main-thread message rather than inside
        // onCreateView; the panel and scrim stay hidden until then.
        closeArea.post {
            runEntranceAnimation()
        }
    }

    private fun runEntranceAnimation() {
        // The posted runnable can run after the fragment has been removed, so nothing is animated
        // once it is no longer added.
        if (!isAdded) {
            return
        }

        val contentPanel = mViewBinding.clSettingPanel
        val closeArea = mViewBinding.blurSettingScrim
        val mainBackInterpolator = FastOutSlowInInterpolator()

        closeArea.animate()
            .alpha(1f)
            .setDuration(ENTRANCE_MASK_DURATION_MS)
            .setInterpolator(mainBackInterpolator)
            .start()

        // Starts 120 ms after the scrim and lasts 520 ms, so it settles at 640 ms, while the scrim
        // is fully shown at 360 ms.
        contentPanel.animate()
            .alpha(1f)
            .translationY(0f)
            .setStartDelay(ENTRANCE_CONTENT_DELAY_MS)
            .setDuration(ENTRANCE_CONTENT_DURATION_MS)
            .setInterpolator(mainBackInterpolator)
            .start()
    }

    private fun closeFragment() {
        // Both the close button and the back key end here.
        parentFragmentManager.popBackStack()
    }

    private fun initListView() {
        mViewBinding.lvSettingList.apply {
            val settingList = createSettingItems()
            settingAdapter = SettingAdapter(
                context = requireContext(),
                items = settingList,
                onTipsClick = { anchorView, content ->
                    showBubble(anchorView, content)
                }
            )
            adapter = settingAdapter
        }
    }

    private fun showBubble(anchorView: View, content: String) {
        // Only one bubble is kept at a time; opening a new tip dismisses the previous one first.
        currentBubble?.dismiss()

        currentBubble = CloudBubble.builder(requireContext())
            .setText(content)
            .setArrowPosition(1)
            .setTextSize(14f)
            .build()

        // The reference is cleared only when the bubble it points at is no longer showing, so a
        // bubble that is showing keeps its reference.
        currentBubble?.setOnDismissListener {
            currentBubble?.let {
                if (!it.isShowing()) currentBubble = null
            }
        }
        currentBubble?.show(anchorView)
    }

    private fun createSettingItems(): List<SettingItem> {
        return listOf(
            SettingItem(
                id = ITEM_ID_USE_RECOMMENDED_NODE,
                title = getString(R.string.setting_use_recommended_node),
                iconRes = com.quadavio.cloud.coreui.R.drawable.cloud_icon_tips,
                tips = UiUtils.getString(R.string.setting_use_recommended_node_info),
                showSwitch = true,
                isChecked = viewModel.useRecommendedNode.value ?: true,
                onTipsClick = { },
                onCheckedChanged = { item, isChecked ->
                    reportSwitchChange(
                        itemId = ITEM_ID_USE_RECOMMENDED_NODE,
                        previousChecked = viewModel.useRecommendedNode.value,
                        newChecked = isChecked
                    )
                    viewModel.setUseRecommendedNode(isChecked)
                },
                onItemClick = { }
            ),
            SettingItem(
                id = ITEM_ID_VIBRATION_ON_QUEUE_COMPLETE,
                title = getString(R.string.setting_vibration_on_queue_complete),
                iconRes = com.quadavio.cloud.coreui.R.drawable.cloud_icon_tips,
                tips = UiUtils.getString(R.string.setting_vibration_on_queue_complete_info),
                showSwitch = true,
                isChecked = viewModel.vibrationOnQueueComplete.value ?: true,
                onTipsClick = { },
                onCheckedChanged = { _, isChecked ->
                    reportSwitchChange(
                        itemId = ITEM_ID_VIBRATION_ON_QUEUE_COMPLETE,
                        previousChecked = viewModel.vibrationOnQueueComplete.value,
                        newChecked = isChecked
                    )
                    viewModel.setVibrationOnQueueComplete(isChecked)
                },
                onItemClick = { }
            ),
            SettingItem(
                id = ITEM_ID_KEEP_SCREEN_ON_WHILE_QUEUING,
                title = getString(R.string.setting_keep_screen_on_while_queuing),
                iconRes = com.quadavio.cloud.coreui.R.drawable.cloud_icon_tips,
                tips = UiUtils.getString(R.string.setting_keep_screen_on_while_queuing_info),
                showSwitch = true,
                isChecked = viewModel.keepScreenOnWhileQueuing.value ?: true,
                onTipsClick = { },
                onCheckedChanged = { _, isChecked ->
                    reportSwitchChange(
                        itemId = ITEM_ID_KEEP_SCREEN_ON_WHILE_QUEUING,
                        previousChecked = viewModel.keepScreenOnWhileQueuing.value,
                        newChecked = isChecked
                    )
                    viewModel.setKeepScreenOnWhileQueuing(isChecked)
                    (activity as? HomeActivity)?.refreshQueueKeepScreenOn()
                },
                onItemClick = { }
            
                )
        )
    }

    override fun onResume() {
        super.onResume()
        // Fires on every resume, including a return from the background, not only on first
        // display.
        HomeEvent.trackSettingsPageShow(eventLogService)
    }

    private fun reportSwitchChange(itemId: Int, previousChecked: Boolean?, newChecked: Boolean) {
        // Item ids map to setting types 1 to 3; any other id is reported as 0.
        val settingType = when (itemId) {
            ITEM_ID_USE_RECOMMENDED_NODE -> 1L
            ITEM_ID_VIBRATION_ON_QUEUE_COMPLETE -> 2L
            ITEM_ID_KEEP_SCREEN_ON_WHILE_QUEUING -> 3L
            else -> 0L
        }
        HomeEvent.trackSettingsSwitchResult(
            eventLogService = eventLogService,
            settingType = settingType,
            oldStatus = if (previousChecked == true) 1L else 0L,
            newStatus = if (newChecked) 1L else 0L
        )
    }

    private fun initObserver() {
        // Observers follow the fragment lifecycle, not the view's; before onCreateView sets
        // settingAdapter the refresh is skipped through the null check.
        viewModel.useRecommendedNode.observe(this) { isChecked ->
            updateSwitchState(ITEM_ID_USE_RECOMMENDED_NODE, isChecked!!)
        }

        viewModel.vibrationOnQueueComplete.observe(this) { isChecked ->
            updateSwitchState(ITEM_ID_VIBRATION_ON_QUEUE_COMPLETE, isChecked!!)
        }

        viewModel.keepScreenOnWhileQueuing.observe(this) { isChecked ->
            updateSwitchState(ITEM_ID_KEEP_SCREEN_ON_WHILE_QUEUING, isChecked!!)
        }
    }

    private fun updateSwitchState(itemId: Int, isChecked: Boolean) {
        // 刷新整个列表以更新所有状态
        settingAdapter?.updateItems(createSettingItems())
    }

    override fun onDestroyView() {
        // Running animators are cancelled before the view is torn down, so no pending start delay
        // or fade keeps acting on these views afterwards.
        mViewBinding.blurSettingScrim.animate().cancel()
        mViewBinding.clSettingPanel.animate().cancel()
        super.onDestroyView()
        currentBubble?.dismiss()
        currentBubble = null
    }
}
