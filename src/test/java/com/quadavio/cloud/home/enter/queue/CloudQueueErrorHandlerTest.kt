/*
 * Feeds error codes to CloudQueueErrorHandler and checks the dialog models it returns and which
 * callback each button fires. Every callback and every IHomeService call appends to one list, with
 * proxied calls recorded as name:secondArgument. The final list therefore asserts both the order
 * and the targets of the button presses.
 */
package com.quadavio.cloud.home.enter.queue

import androidx.fragment.app.FragmentActivity
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.di.IHomeService
import com.quadavio.cloud.core.di.IModuleFacade
import com.quadavio.cloud.core.model.ShopOpenSource
import com.quadavio.cloud.core.tools.TopActivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/** Dispatch and poll error codes turn into the dialogs whose buttons steer the enter-game flow. */
@RunWith(RobolectricTestRunner::class)
class CloudQueueErrorHandlerTest {

    private val calls = mutableListOf<String>()
    /**
     * Every method of this IHomeService returns null. args is null for methods without parameters,
     * hence the safe call with getOrNull.
     */
    private val home = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IHomeService::class.java)) { _, m, args ->
        calls.add("${m.name}:${args?.getOrNull(1)}"); null
    } as IHomeService
    private val services = IModuleFacade(homeService = home)

    /**
     * The three lambdas are passed in the order finish, changeNode, logout, so the recorded name
     * shows which one a button invoked.
     */
    private fun dispatch(code: Int) = CloudQueueErrorHandler.handleDispatchError(
        services, code, null, { calls.add("finish") }, { calls.add("changeNode") }, { calls.add("logout") },
    )

    /**
     * For poll errors the order is cancel, restart, logout.
     */
    private fun poll(code: Int) = CloudQueueErrorHandler.handlePollError(
        services, code, null, { calls.add("cancel") }, { calls.add("restart") }, { calls.add("logout") },
    )

    @Test
    fun dispatchErrors() {
        // TopActivityManager is registered before the activity is built and set up, so it holds a
        // top activity while the dispatch dialogs are handled.
        val app = RuntimeEnvironment.getApplication()
        ContextHolder.setApplication(app)
        app.registerActivityLifecycleCallbacks(TopActivityManager)
        Robolectric.buildActivity(FragmentActivity::class.java).setup()

        val saving = dispatch(21002)!!
        assertEquals(true to "Your game is being saved. Please try again shortly.", saving.isSingle to saving.message)
        saving.rightBtnAction()
        val crowded = dispatch(21003)!!
        crowded.rightBtnAction()
        crowded.leftBtnAction!!()
        assertEquals("Change node" to "OK", crowded.rightText to crowded.leftText)
        // Code 12105 produces no dialog: handleDispatchError returns null for it.
        assertNull(dispatch(12105))
        // Too little play time: the recharge button ends the flow and opens the shop.
        dispatch(24005)!!.rightBtnAction()
        // The trace runs as follows: 21002's right button finishes. 21003's right button changes
        // node and its left button finishes. 24005's right button finishes and then calls showShop
        // with the insufficient-wallet source as its second argument.
        assertEquals(listOf("finish", "changeNode", "finish", "finish", "showShop:${ShopOpenSource.DIALOG_WALLET_INSUFFICIENT}"), calls)
        // A code with no mapping falls back to a generic message that carries the code.
        assertEquals("The game could not start (777).", dispatch(777)!!.message)
    }

    @Test
    fun pollErrors() {
        ContextHolder.setApplication(RuntimeEnvironment.getApplication())
        poll(22001).rightBtnAction()
        poll(22002).rightBtnAction()
        val crowded = poll(21003)
        crowded.rightBtnAction()
        crowded.leftBtnAction!!()
        val other = poll(5)
        other.rightBtnAction()
        assertEquals("Queue error (5).", other.message)
        // 22001 and 22002 cancel, 21003's right button restarts and its left cancels, and the
        // fallback for code 5 cancels. Logout never fires.
        assertEquals(listOf("cancel", "cancel", "restart", "cancel", "cancel"), calls)
    }
}
