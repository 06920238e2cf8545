/*
 * Blocks its thread on a latch that the batch's items count down; interrupting this thread, not
 * any single item's result, is what turns the outcome into a failure.
 */
package com.quadavio.download;

import java.util.concurrent.CountDownLatch;

/**
 * Watches a batch: signals ready, then waits until every item has counted the latch down. The
 * batch failed when the wait is interrupted (the executor was shut down), else it succeeded.
 */
class HGDownloadFileListener implements Runnable {
    private final CountDownLatch countDownLatch;
    private final HGOnAllThreadResultListener listener;

    HGDownloadFileListener(CountDownLatch countDownLatch, HGOnAllThreadResultListener listener) {
        this.countDownLatch = countDownLatch;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.isReady();
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            listener.onFailed();
            return;
        }
        // An interrupt that arrives after await has returned still sets the flag, so this check
        // reports it as a failure too.
        if (Thread.currentThread().isInterrupted()) {
            listener.onFailed();
        } else {
            listener.onSuccess();
        }
    }
}
