/*
 * Drives EnterGameViewModel through its scheduled states with a signed-in ServerRepository and JDK
 * dynamic proxies for the services it only touches lightly. scheduleState refuses to jump ahead of
 * the flow, startEnterGame moves to CheckNet, and SwitchNode with no node list raises a common
 * dialog. After selectNode, the SelectPayType step with no paid time picks the free queue and
 * reaches Queue. Event ids sent through any proxy's event method or through the TraceService land
 * in one shared list.
 */
package com.quadavio.cloud.home.enter

import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IHomeService
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.WalletInfoModel
import com.quadavio.cloud.core.retrofit.request.QueuePayType
import com.quadavio.cloud.core.retrofit.response.CloudNode
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.eventlog.TraceService
import com.quadavio.cloud.home.banner.BannerCacheStore_Factory
import com.quadavio.cloud.home.banner.BannerRepository_Factory
import com.quadavio.cloud.home.banner.BannerService_Factory
import com.quadavio.cloud.home.enter.queue.QueueUiModeHolder_Factory
import com.quadavio.cloud.home.shop.ShopPurchaseNotifier_Factory
import com.quadavio.cloud.usercenter.StubCloudSession.idleUntil
import com.quadavio.cloud.usercenter.StubCloudSession.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/** The enter-game state machine against the stand-in service: guard, node failure, dispatch into the queue, cancel. */
@RunWith(RobolectricTestRunner::class)
class EnterGameViewModelTest {

    /**
     * Shared sink for event ids from the TraceService lambda and from any proxied method named
     * event.
     */
    private val events = mutableListOf<String>()
    private val trace = TraceService { id, _ -> events.add(id) }

    /**
     * Builds a proxy for interface T where every method returns answer(methodName). A call named
     * event also records its first argument. For example, service<IWalletManager> answers
     * getWalletModel with the wallet LiveData and null for everything else.
     */
    private inline fun <reified T> service(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, m, args ->
            if (m.name == "event") events.add(args[0] as String)
            answer(m.name)
        } as T

    @Test
    fun stateStepsFromCheckNetThroughDispatchIntoTheQueueAndOut() {
        val server = signIn("oauth-code-enter")
        val app = RuntimeEnvironment.getApplication()
        val wallet = SafeLiveData(WalletInfoModel())
        val vm = EnterGameViewModel_Factory.newInstance(
            server, service<ILoginService> { null }, service<IHomeService> { null }, service<IWebViewService> { null },
            service<IWalletManager> { if (it == "getWalletModel") wallet else null },
            QueueUiModeHolder_Factory.newInstance(), ShopPurchaseNotifier_Factory.newInstance(),
            BannerService_Factory.newInstance(BannerRepository_Factory.newInstance(server), BannerCacheStore_Factory.newInstance(app)),
            service<IEventLogService> { if (it == "getTraceService") trace else null },
        )
        // Steps may not be skipped.
        vm.scheduleState(EnterGameState.SelectPayType)
        // The request is dropped and the state stays Default, because startEnterGame has not run
        // yet.
        assertEquals(EnterGameState.Default, vm.state)
        vm.startEnterGame()
        // startEnterGame moves the state to CheckNet and sets the check-net LiveData to true in
        // the same call, so no looper pumping is needed.
        assertEquals(EnterGameState.CheckNet to true, vm.state to vm.mStartCheckNetState.value)

        // The engine gives no node list: a dialog whose button would end the flow.
        vm.scheduleState(EnterGameState.SwitchNode)
        // The speed-test failure is reported asynchronously, so the looper is pumped until the
        // dialog event is set.
        idleUntil { vm.mCommonDialogEvent.value != null }
        assertEquals("Speed test failed (-1).", vm.mCommonDialogEvent.value!!.message)

        // With a node picked and no paid time the free queue is taken without asking.
        vm.selectNode(CloudNode(nodeId = "node-1", nodeName = "Node 1"))
        vm.scheduleState(EnterGameState.SelectPayType)
        // The wallet is a default WalletInfoModel with no paid time, so the pay-type step resolves
        // without a dialog and the view model advances on its own to Queue.
        idleUntil { vm.state == EnterGameState.Queue }
        assertEquals(QueuePayType.FreeType, vm.mPayType.value)
        assertEquals(true, vm.mIsShowQueueDialog.value)
        // The seat number 3 comes from the poll result of the signed-in server.
        assertEquals(3, vm.mPollQueueResult.value!!.queueSeatNo)
        assertTrue(vm.isFlowRunning())

        // Leaving the queue ends the flow and resets the state.
        vm.cancelQueue()
        // cancelQueue and finishEnterGame both run before the checks. After them the state is back
        // at Default and mStartGame holds false, so no game start is pending.
        vm.finishEnterGame()
        assertEquals(EnterGameState.Default, vm.state)
        assertEquals(false, vm.mStartGame.value)
    }
}
