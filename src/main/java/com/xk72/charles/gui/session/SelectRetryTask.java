/*
 * Runnable that tries to select a node in the session frame; on failure it schedules itself again
 * through a DelayedInvokerThread until the retries run out, then logs the failure to standard
 * error.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelNode;

final class SelectRetryTask implements Runnable {
    private ModelNode node;
    private NodeSelectionListener listener;
    /**
     * Starts at 10 and drops by one per retry, so a node gets at most 11 attempts, each about 100
     * ms after the one before.
     */
    private int retriesLeft;

    SelectRetryTask(NodeSelectionListener listener, ModelNode node) {
        this.listener = listener;
        this.node = node;
        retriesLeft = 10;
    }

    public final void run() {
        boolean ok = listener.frame.select(node);
        if(!ok) {
            if(retriesLeft > 0) {
                retriesLeft--;
                // Retry after a short delay
                Thread thread = new DelayedInvokerThread(this, "SessionFrame select helper", this);
                thread.start();
            } else {
                System.err.println("Failed to auto-select node: " + node);
            }
        }
    }
}
