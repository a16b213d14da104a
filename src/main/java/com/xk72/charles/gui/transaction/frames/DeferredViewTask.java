/*
 * Replays the view request parked by AbstractViewFrame.view. Resetting lastViewTime first makes
 * the replayed view call pass the delay check and show at once. Clearing the pending fields lets
 * the next deferred request start a new splash task.
 */
package com.xk72.charles.gui.transaction.frames;

/**
 * Shows the pending view on the pending frame.
 */
final class DeferredViewTask implements Runnable {

    private AbstractViewFrame frame;

    DeferredViewTask(AbstractViewFrame frame) {
    }

    public final void run() {
        AbstractViewFrame.lastViewTime = System.currentTimeMillis();
        Object view = AbstractViewFrame.pendingView;
        AbstractViewFrame currentFrame = AbstractViewFrame.pendingFrame;
        AbstractViewFrame.pendingView = null;
        AbstractViewFrame.pendingFrame = null;
        currentFrame.view(view);
    }
}
