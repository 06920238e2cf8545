package com.quadavio.cloud.home.settings

import com.quadavio.cloud.core.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The three settings switches start on and keep what the user chose in Hawk. */
@RunWith(RobolectricTestRunner::class)
class SettingViewModelTest {

    @Test
    fun switchesDefaultOnAndPersistAcrossViewModels() {
        ContextHolder.setApplication(RuntimeEnvironment.getApplication())
        val first = SettingViewModel_Factory.newInstance().apply { init() }
        assertEquals(listOf(true, true, true), states(first))

        first.setUseRecommendedNode(false)
        first.setKeepScreenOnWhileQueuing(false)
        assertEquals(listOf(false, true, false), states(first))

        val second = SettingViewModel_Factory.newInstance()
        assertEquals(listOf(false, false, false), states(second)) // nothing loaded before init()
        second.init()
        assertEquals(listOf(false, true, false), states(second))
    }

    private fun states(vm: SettingViewModel) =
        listOf(vm.useRecommendedNode.value, vm.vibrationOnQueueComplete.value, vm.keepScreenOnWhileQueuing.value)
}
