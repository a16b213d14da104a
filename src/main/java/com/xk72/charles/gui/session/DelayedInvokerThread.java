/*
 * Thread that waits 100 milliseconds and then queues its runnable on the Swing event thread;
 * SelectRetryTask uses it to space out selection retries.
 */
package com.xk72.charles.gui.session;

import javax.swing.SwingUtilities;

final class DelayedInvokerThread extends Thread {
    private Runnable target;
    private SelectRetryTask retryTask;

    DelayedInvokerThread(SelectRetryTask retryTask, String name, Runnable runnable) {
        super(name);

        target = runnable;
    }

    public final void run() {
        try {
            sleep(100L);
        } catch(InterruptedException e) {
        }
        // An interrupted sleep ends the wait early, but the runnable is still queued.
        SwingUtilities.invokeLater(target);
    }
}
