/*
 * Singleton IHomeService that launches the home screen, opens the shop through ShopHelper and
 * reads the queue minimized flag from QueueUiModeHolder, keeping no state of its own.
 */
package com.quadavio.cloud.home

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.di.IHomeService
import com.quadavio.cloud.core.model.ShopOpenSource
import com.quadavio.cloud.home.enter.queue.QueueUiModeHolder
import com.quadavio.cloud.home.shop.ShopHelper
import com.quadavio.cloud.home.utils.homeLogger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class HomeService @Inject constructor(
    private val shopHelper: ShopHelper,
    private val queueUiModeHolder: QueueUiModeHolder
) : IHomeService {
    override fun startHomeActivity() {
        homeLogger.d(TAG, "startHomeActivity() start")
        val context = ContextHolder.application
        // Starting an activity from the application context instead of an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; assigning flags makes it the intent's only flag.
        context.startActivity(Intent(context, HomeActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }

    override fun showShop(activity: FragmentActivity, source: ShopOpenSource) {
        homeLogger.d(TAG, "showShop() start, source=$source")
        shopHelper.openShop(activity, source)
    }

    /**
     * Reads the holder's value at call time, so two calls can return different results.
     */
    override fun isQueueMinimized(): Boolean = queueUiModeHolder.isMinimized

    companion object {
        private const val TAG = "HomeService"
    }
}
