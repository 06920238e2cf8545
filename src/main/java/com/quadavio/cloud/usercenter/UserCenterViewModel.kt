/*
 * Holds user-center screen state and turns menu taps into LiveData events for the UI to observe.
 * The uid is loaded from MMKV once, at construction. initMenuItems must run before
 * updateCheckUpdateRedNode, because the red-node refresh only rewrites an existing list. Menu
 * behaviour is keyed by the numeric ids 1 to 5, which appear in the list built by initMenuItems,
 * in the dispatch in onMenuItemClick and in the red-node update, so all three must change
 * together.
 */
package com.quadavio.cloud.usercenter

import android.content.Context

import com.quadavio.cloud.core.di.IVersionUpdateService
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.model.VersionUpdateAction
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.core.viewmodel.BaseViewModel
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.usercenter.menu.UserCenterMenuItem
import com.quadavio.cloud.coreui.R as coreUiR

import javax.inject.Inject

/**
 * User center ViewModel
 * Manages user info, menu items, events and dialogs
 *
 * @param versionUpdateService Version update service
 */
class UserCenterViewModel @Inject constructor(
    private val versionUpdateService: IVersionUpdateService
) : BaseViewModel() {

    companion object {
        private const val TAG = "UserCenterViewModel"
    }

    /**
     * Open user center page event
     */
    val openUserCenterEvent: SafeLiveData<Boolean> = SafeLiveData()

    /**
     * Open about page event
     */
    val openAboutEvent: SafeLiveData<Boolean> = SafeLiveData()

    /**
     * Open CD key exchange event
     */
    val openCdKeyEvent: SafeLiveData<Boolean> = SafeLiveData()

    /**
     * Check update event
     */
    val checkUpdateEvent: SafeLiveData<Boolean> = SafeLiveData()

    /**
     * User UID
     */
    val userUid: SafeLiveData<String> = SafeLiveData("")

    /**
     * Menu items list
     */
    val menuItems: SafeLiveData<List<UserCenterMenuItem>> = SafeLiveData(emptyList())

    /**
     * Navigation target event
     */
    val navigationEvent: SafeLiveData<NavigationTarget> = SafeLiveData()

    /**
     * Common dialog event
     */
    val dialogEvent: SafeLiveData<CommonDialogInfo> = SafeLiveData()

    /**
     * Runs on construction, so userUid already holds the stored value when the ViewModel is handed
     * out.
     */
    init {
        initUserUid()
    }

    /**
     * Init user uid from MMKV storage
     */
    private fun initUserUid() {
        // Falls back to an empty string when no HG_ID is stored, which matches the initial value
        // of userUid.
        userUid.value = MMKVWrapper.getString(MMKVKey.HG_ID.key, "")
    }

    /**
     * Init menu items data
     *
     * @param context Context for getting string resources
     */
    fun initMenuItems(context: Context) {
        // These ids are the keys that onMenuItemClick and updateCheckUpdateRedNode match on. Id 5
        // starts with showRedNode false until an update check sets it.
        val items = arrayOf(
            UserCenterMenuItem(
                id = 1,
                title = context.getString(R.string.user_center_account_manage),
                iconRes = R.drawable.user_center_menu_item_account
            ),
            UserCenterMenuItem(
                id = 2,
                title = context.getString(R.string.user_center_consumption_record),
                iconRes = R.drawable.user_center_menu_item_purchase
            ),
            UserCenterMenuItem(
                id = 3,
                title = context.getString(R.string.user_center_cdkey_exchange),
                iconRes = R.drawable.user_center_menu_item_cdkey
            ),
            UserCenterMenuItem(
                id = 4,
                title = context.getString(coreUiR.string.user_center_about),
                iconRes = R.drawable.user_center_menu_item_about
            ),
            UserCenterMenuItem(
                id = 5,
                title = context.getString(R.string.user_center_check_update),
                iconRes = R.drawable.user_center_menu_item_check_update,
                showRedNode = false
            )
        )

        // Replaces the whole list, so calling again rebuilds every title and resets the id 5 red
        // node to false.
        menuItems.value = items.toList()

    }

    /**
     * Update check update red node status based on version update check result
     */
    fun updateCheckUpdateRedNode() {
        // The callback recomputes the flag: it is true for FORCE_UPDATE or NOT_FORCE_UPDATE and
        // false for any other action.
        versionUpdateService.checkIsNeedUpdate { checkResult ->
            val showRedNode = checkResult.action == VersionUpdateAction.FORCE_UPDATE
                    || checkResult.action == VersionUpdateAction.NOT_FORCE_UPDATE

            // If initMenuItems has not run yet, the list is still empty, so mapping yields an
            // empty list and the flag is not kept for later.
            menuItems.value?.let { currentList ->
                val updatedList = currentList.map { item ->
                    if (item.id == 5) {
                        // copy keeps id, title and icon and changes only showRedNode. A new list
                        // is assigned so that observers receive a new value.
                        item.copy(showRedNode = showRedNode)
                    } else {
                        item
                    }
                }
                menuItems.value = updatedList
            }
        }
    }

    /**
     * Handle menu item click
     */
    fun onMenuItemClick(item: UserCenterMenuItem) {
        // Ids outside 1 to 5 fall through the when and do nothing. Only id 2 uses navigationEvent;
        // every other id raises its own Boolean event set to true.
        when (item.id) {
            // Account management
            1 -> {
                openUserCenterEvent.value = true
            }
            // Consumption record
            2 -> {
                navigationEvent.value = NavigationTarget.CONSUMPTION_RECORD
            }
            // CD key exchange
            3 -> {
                openCdKeyEvent.value = true
            }
            // About
            4 -> {
                openAboutEvent.value = true
            }
            // Check update
            5 -> {
                checkUpdateEvent.value = true
            }
        }
    }

    /**
     * Navigation targets enumeration
     */
    enum class NavigationTarget {
        CONSUMPTION_RECORD
    }
}
