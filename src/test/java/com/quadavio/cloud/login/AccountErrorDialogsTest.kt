/*
 * Calls LoginService.handleAccountCheckError with account-check codes and compares the returned
 * dialogs with string resources. Codes 0, 1, 1000 and 1004 give null, while 1001, 1002 and 1003
 * give dialogs. The click lambda runs only when a button action is invoked, so clicked counts
 * presses exactly.
 */
package com.quadavio.cloud.login

import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/** APP-17: the account-error codes the login service maps to dialogs, and those it lets pass. */
@RunWith(RobolectricTestRunner::class)
class AccountErrorDialogsTest {

    /**
     * Every method of this proxy returns null. It fills the five constructor dependencies, none of
     * which this test configures.
     */
    private inline fun <reified T : Any> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @Test
    fun accountCheckCodesMapToTheirDialogsAndSuccessCodesToNone() {
        ContextHolder.setApplication(RuntimeEnvironment.getApplication())
        var clicked = 0
        val login = LoginService_Factory.newInstance(unused(), unused(), unused(), unused(), unused())
        // None of these codes yields a dialog, so no button exists to press and clicked stays 0.
        for (code in listOf(0, 1, 1000, 1004)) assertNull(login.handleAccountCheckError(code) { clicked++ })

        val net = login.handleAccountCheckError(1001) { clicked++ }!!
        assertEquals(UiUtils.getString(R.string.cloud_account_check_net_error_title), net.title)
        assertEquals(UiUtils.getString(R.string.dialog_message_net_error), net.message)
        // The dialog for 1002 is checked by message only, with an empty click lambda.
        assertEquals(UiUtils.getString(R.string.login_session_outdate), login.handleAccountCheckError(1002) {}!!.message)
        val invalid = login.handleAccountCheckError(1003) { clicked++ }!!
        assertEquals(UiUtils.getString(R.string.cloud_account_check_title), invalid.title)
        assertEquals(UiUtils.getString(R.string.login_account_state_invalid), invalid.message)
        // Only the invalid-account dialog's right button is pressed, raising clicked from 0 to 1.
        invalid.rightBtnAction()
        assertEquals(1, clicked)
    }
}
