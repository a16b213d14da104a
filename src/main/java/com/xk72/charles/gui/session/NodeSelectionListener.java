package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelLifecycleListener;
import com.xk72.charles.model.ModelNode;

import javax.swing.SwingUtilities;

/**
 * Selects nodes flagged with the "Select" property when they start or fail.
 */
final class NodeSelectionListener implements ModelLifecycleListener {
    final SessionFrame frame;

    NodeSelectionListener(SessionFrame frame) {
        this.frame = frame;
    }

    public final void modelStarted(ModelEvent e) {
        ModelNode node = e.getSubject();
        if(node.getProperty("Select") != null) {
            selectNode(node);
        }
    }

    public final void modelFailed(ModelEvent e) {
        // Failure events read the node from getSource, while start events use getSubject.
        ModelNode node = (ModelNode)e.getSource();
        if(node.getProperty("Select") != null) {
            selectNode(node);
        }
    }

    public final void modelCompleted(ModelEvent e) {
    }

    /**
     * If selection fails now, a retry task is queued on the event thread; the flag is cleared
     * either way, so the node is handled only once.
     */
    private void selectNode(ModelNode node) {
        boolean ok = frame.select(node);
        if(!ok) {
            // Retry the selection later on the event thread
            Runnable r = new SelectRetryTask(this, node);
            SwingUtilities.invokeLater(r);
        }
        node.removeProperty("Select");
    }
}
