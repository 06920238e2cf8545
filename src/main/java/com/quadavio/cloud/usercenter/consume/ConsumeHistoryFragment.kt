/*
 * Shows a paged list of consumption records under three tabs, driven by LiveData from a Hilt view
 * model. onCreateView binds the view model, builds the RecyclerView and then registers observers.
 * Changes to records, loading or hasMore each push the full list state into the adapter and switch
 * between the empty view and the list. On a tab switch, the outgoing tab's first visible position
 * and pixel offset are saved, and the next records emission restores the incoming tab's saved
 * position. Scrolling down near the end asks the view model for more records.
 */
package com.quadavio.cloud.usercenter.consume

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.usercenter.R
import com.quadavio.cloud.usercenter.databinding.FragmentConsumptionRecordBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ConsumeHistoryFragment : Hilt_ConsumeHistoryFragment() {

    companion object {
        /**
         * With 20 content items, load-more fires once the last visible position reaches 17 or more
         * (20 - 3).
         */
        private const val LOAD_MORE_STALE_ITEMS = 3
    }

    private lateinit var adapter: ConsumeHistoryAdapter
    @Inject lateinit var eventLogService: IEventLogService

    override val embeddedAsFullScreenContent: Boolean = true

    private val viewModel: ConsumeHistoryViewModel by viewModels()

    override val layoutId: Int
        get() = R.layout.fragment_consumption_record

    private data class TabScrollState(val position: Int, val offset: Int)

    /**
     * Keyed by tab index and held only in this fragment instance, so saved positions do not
     * outlive it.
     */
    private val tabScrollStates = mutableMapOf<Int, TabScrollState>()
    /**
     * -1 means no tab has been observed yet, so the first selectedTabIndex emission records the
     * index without saving any scroll state.
     */
    private var currentTabIndex = -1
    /**
     * Set on a tab switch and cleared by the next records emission, so the restore runs only after
     * the new list has been given to the adapter.
     */
    private var pendingRestoreForTab: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so the callback intercepts back presses only while
        // the fragment is started, and it is removed on destroy.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    closeFragment()
                }
            },
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        mViewBinding.viewModel = viewModel
        mViewBinding.titleText = getString(R.string.user_center_consumption_record)
         // A click listener makes the root consume taps, so they do not fall through to views
         // underneath this full-screen content.
         mViewBinding.root.setOnClickListener { }
         mViewBinding.ivBack.setOnClickListener { closeFragment() }
        initViews()
        initObserver()
        viewModel.selectedTabIndex.value?.let { updateEmptyViewText(it) }
        return view
    }

    private fun initViews() {
        val rv = mViewBinding.rvConsumptionRecords
        rv.layoutManager = LinearLayoutManager(requireContext())
        val spacingPx = resources.getDimensionPixelSize(com.quadavio.cloud.coreui.R.dimen.dp_8)  // ~8dp spacing
        rv.addItemDecoration(ConsumeHistoryItemDecoration(spacingPx))
        adapter = ConsumeHistoryAdapter(emptyList())
        rv.adapter = adapter
        rv.addOnScrollListener(scrollLoadMoreListener)
    }

    private val scrollLoadMoreListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Upward scrolls and passes with no vertical movement never trigger loading.
            if (dy <= 0) return
            val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
            val lastVisibleItem = lm.findLastVisibleItemPosition()
            val total = adapter.getContentItemCount()
            // A total of 0 skips the check, so an empty list never asks for more from here.
            if (total > 0 && lastVisibleItem >= total - LOAD_MORE_STALE_ITEMS) {
                viewModel.loadMoreIfNeeded()
            }
        }
    }

    private fun initObserver() {
        viewModel.records.observe(viewLifecycleOwner) { list ->
            if (!::adapter.isInitialized) return@observe
            refreshAdapterListState()
            updateEmptyViewVisibility(list.isEmpty())
            pendingRestoreForTab?.let { tab ->
                pendingRestoreForTab = null
                // Posted so the scroll runs after this callback returns and after the updated list
                // has been handed to the RecyclerView.
                mViewBinding.rvConsumptionRecords.post {
                    restoreScrollStateForTab(tab)
                }
            }
        }
        viewModel.isLoading.observe(viewLifecycleOwner) { loading ->
            updateEmptyViewVisibility((viewModel.records.value ?: emptyList()).isEmpty())
            if (::adapter.isInitialized) refreshAdapterListState()
        }
        viewModel.hasMore.observe(viewLifecycleOwner) {
            if (::adapter.isInitialized) refreshAdapterListState()
        }
        viewModel.selectedTabIndex.observe(viewLifecycleOwner) { index ->
            eventLogService.event(
                "cloudgame_homepage_usercenter_transaction_show",
                hashMapOf("tab_id" to tabIdForIndex(index).toLong()),
            )
            updateTabUI(index)
            updateEmptyViewText(index)
            // Saves from the RecyclerView as it is laid out now, before the next records emission
            // replaces its content. The same index emitted again saves nothing.
            if (currentTabIndex >= 0 && currentTabIndex != index) {
                saveScrollStateForTab(currentTabIndex)
                pendingRestoreForTab = index
            }
            currentTabIndex = index
        }
    }

    private fun saveScrollStateForTab(tabIndex: Int) {
        if (!::adapter.isInitialized) return
        val rv = mViewBinding.rvConsumptionRecords
        val lm = rv.layoutManager as? LinearLayoutManager ?: return
        val position = lm.findFirstVisibleItemPosition()
        if (position == RecyclerView.NO_POSITION) {
            tabScrollStates.remove(tabIndex)
            return
        }
        val firstItemView = lm.findViewByPosition(position)
        // Negative when the first item is partly scrolled off. For example, a top of -40 with
        // padding 0 stores -40, which scrollToPositionWithOffset reapplies.
        val offset = firstItemView?.let { it.top - rv.paddingTop } ?: 0
        tabScrollStates[tabIndex] = TabScrollState(position, offset)
    }

    private fun restoreScrollStateForTab(tabIndex: Int) {
        val rv = mViewBinding.rvConsumptionRecords
        val lm = rv.layoutManager as? LinearLayoutManager ?: return
        val state = tabScrollStates[tabIndex]
        if (state != null) {
            lm.scrollToPositionWithOffset(state.position, state.offset)
        } else {
            lm.scrollToPositionWithOffset(0, 0)
        }
    }

    private fun refreshAdapterListState() {
        adapter.updateList(
            viewModel.records.value ?: emptyList(),
            viewModel.hasMore.value ?: true,
            viewModel.isLoading.value == true,
        )
    }

    private fun updateEmptyViewVisibility(isEmpty: Boolean) {
        // The lookup is nullable and the result is used with safe calls, so a missing empty layout
        // leaves only the RecyclerView visibility to change.
        val emptyView = mViewBinding.root.findViewById<View?>(R.id.layout_empty_view)
        val rv = mViewBinding.rvConsumptionRecords
        val loading = viewModel.isLoading.value == true
        if (isEmpty && !loading) {
            emptyView?.visibility = View.VISIBLE
            rv.visibility = View.GONE
        } else {
            emptyView?.visibility = View.GONE
            rv.visibility = View.VISIBLE
        }
    }

    private fun updateEmptyViewText(tabIndex: Int) {
        val tvEmpty = mViewBinding.root.findViewById<TextView>(R.id.tv_empty_text)
        tvEmpty?.text = getString(R.string.consumption_record_empty_text)
    }

    private fun updateTabUI(selectedIndex: Int) {
        bindTab(mViewBinding.containerTabFree, mViewBinding.tvTabFree, selectedIndex == ConsumeHistoryViewModel.TAB_FREE)
        bindTab(mViewBinding.containerTabPaid, mViewBinding.tvTabPaid, selectedIndex == ConsumeHistoryViewModel.TAB_PAID)
        bindTab(mViewBinding.containerTabPlayCard, mViewBinding.tvTabPlayCard, selectedIndex == ConsumeHistoryViewModel.TAB_PLAY_CARD)
    }

    private fun bindTab(container: View, text: TextView, selected: Boolean) {
        if (selected) {
            container.setBackgroundResource(R.drawable.user_center_purchase_tab_bg)
            text.setTextColor(UiUtils.getColor(com.quadavio.cloud.coreui.R.color.light_text_primary))
        } else {
            container.setBackgroundResource(R.drawable.user_center_purchase_tab_paid_bg)
            text.setTextColor(UiUtils.getColor(com.quadavio.cloud.coreui.R.color.dark_text_tertiary))
        }
    }

    private fun closeFragment() {
        parentFragmentManager.popBackStack()
    }

    /**
     * The close event is logged when the fragment itself is destroyed, not when its view is torn
     * down.
     */
    override fun onDestroy() {
        super.onDestroy()
        eventLogService.event(
            "cloudgame_homepage_usercenter_transaction_close",
            hashMapOf(),
        )
    }

    /**
     * Gives the tab_id sent with the show event. Any index other than free or paid reports 3.
     */
    private fun tabIdForIndex(index: Int): Int = when (index) {
        ConsumeHistoryViewModel.TAB_FREE -> 1  // Free
        ConsumeHistoryViewModel.TAB_PAID -> 2  // Paid
        else -> 3  // PlayCard
    }
}
