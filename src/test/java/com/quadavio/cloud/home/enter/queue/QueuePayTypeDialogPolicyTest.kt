/*
 * Exercises QueuePayTypeDialogPolicy, the rules that decide from a CloudNode's wait times and a
 * WalletEntry whether to offer the queue pay-type dialog and which two rows it shows. The fixture
 * node waits 30 minutes normally, 20 with a trial card and 5 in the quick queue. slowQuick raises
 * quick to 40, so paying would be slower. Play-card expiry stamps are compared against the current
 * time in epoch seconds.
 */
package com.quadavio.cloud.home.enter.queue

import com.quadavio.cloud.core.retrofit.request.QueuePayType
import com.quadavio.cloud.core.retrofit.response.CloudNode
import com.quadavio.cloud.core.retrofit.response.FreeTime
import com.quadavio.cloud.core.retrofit.response.PayTime
import com.quadavio.cloud.core.retrofit.response.WalletEntry
import com.quadavio.cloud.core.retrofit.response.WalletPayCard
import com.quadavio.cloud.core.retrofit.response.WalletTrialCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that decide whether the queue pay-type dialog shows, and which two cards it offers. */
@RunWith(RobolectricTestRunner::class)
class QueuePayTypeDialogPolicyTest {

    private val node = CloudNode(nodeId = "n1", normalWaitTime = 30, trialCardWaitTime = 20, quickWaitTime = 5)
    private val slowQuick = node.copy(quickWaitTime = 40)
    private val paid = PayTime(leftTime = 600)
    private val free = FreeTime(leftTime = 600)
    /**
     * A getter, so each use reads the clock again and the stamps built from it stay relative to
     * the moment of the assertion.
     */
    private val nowSeconds get() = System.currentTimeMillis() / 1000

    @Test
    fun dialogShowsOnlyWhenPaidQueueIsFasterThanTheAlternative() {
        with(QueuePayTypeDialogPolicy) {
            // Paid time and free time: shown when the quick queue beats the normal one.
            assertTrue(shouldShowQueuePayTypeDialog(node, WalletEntry(freeTime = free, payTime = paid)))
            // Quick 40 is not under normal 30, so paying gains nothing and the dialog is hidden.
            assertFalse(shouldShowQueuePayTypeDialog(slowQuick, WalletEntry(freeTime = free, payTime = paid)))
            // No paid time, no node, or an active play card (remaining seconds or an expiry stamp): never.
            assertFalse(shouldShowQueuePayTypeDialog(node, WalletEntry(freeTime = free)))
            assertFalse(shouldShowQueuePayTypeDialog(null, WalletEntry(freeTime = free, payTime = paid)))
            // Both cards block the dialog: 3600 lies long before now as an epoch stamp yet still
            // counts as active, and so does a stamp an hour ahead.
            assertFalse(shouldShowQueuePayTypeDialog(node, WalletEntry(payCard = WalletPayCard(expireTime = 3600), payTime = paid)))
            assertFalse(shouldShowQueuePayTypeDialog(node, WalletEntry(payCard = WalletPayCard(expireTime = nowSeconds + 3600), payTime = paid)))
            // An expired play-card stamp does not count.
            assertTrue(shouldShowQueuePayTypeDialog(node, WalletEntry(payCard = WalletPayCard(expireTime = nowSeconds - 60), freeTime = free, payTime = paid)))
            // A trial card compares against the trial wait, ahead of free time.
            val trial = WalletEntry(trialCard = WalletTrialCard(expireTime = 3600), freeTime = free, payTime = paid)
            assertTrue(shouldShowQueuePayTypeDialog(node, trial))
            // Trial wait 20 against quick 25: the quick queue is slower, so the dialog is hidden
            // even though free time exists.
            assertFalse(shouldShowQueuePayTypeDialog(node.copy(quickWaitTime = 25), trial))
            // Paid time alone (no trial, no free time): not shown.
            assertFalse(shouldShowQueuePayTypeDialog(node, WalletEntry(payTime = paid)))
        }
    }

    @Test
    fun payloadOffersTrialVersusPaidOrPaidVersusFree() {
        // With a trial card, the first row is the trial wait of 20 on the free pay type, and the
        // second is the quick paid wait of 5.
        val trial = QueuePayTypeDialogPolicy.buildUiPayload(node, WalletEntry(trialCard = WalletTrialCard(expireTime = 3600), payTime = paid))
        assertEquals(QueuePayTypeWaitSource.TRIAL_CARD, trial.firstRow.waitSource)
        assertEquals(QueuePayType.FreeType, trial.firstRow.queuePayType)
        assertEquals(20, trial.firstRow.waitMinutes)
        assertEquals(QueuePayType.PayType, trial.secondRow.queuePayType)
        assertEquals(5, trial.secondRow.waitMinutes)

        // Without a trial card, the first row is the quick paid queue, drawn with paid-card art
        // and the accelerated badge. The second row is the normal free wait of 30.
        val paidVsFree = QueuePayTypeDialogPolicy.buildUiPayload(node, WalletEntry(freeTime = free, payTime = paid))
        assertEquals(QueuePayTypeWaitSource.QUICK_PAY, paidVsFree.firstRow.waitSource)
        assertTrue(paidVsFree.firstRow.usePaidCardArt && paidVsFree.firstRow.showsAcceleratedBadge)
        assertEquals(QueuePayTypeWaitSource.NORMAL_FREE, paidVsFree.secondRow.waitSource)
        assertEquals(30, paidVsFree.secondRow.waitMinutes)
        // With no node there are no wait times to read, so the second row's minutes are null
        // rather than zero.
        assertEquals(null, QueuePayTypeDialogPolicy.buildUiPayload(null, WalletEntry()).secondRow.waitMinutes)
    }
}
