package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelNode;

import javax.swing.SwingUtilities;

/**
 * Selects nodes flagged with the "Select" property when they are added or change.
 */
final class NodeSelectionListener implements ModelDescendantListener {
    final SessionFrame frame;

    NodeSelectionListener(SessionFrame frame) {
        this.frame = frame;
    }

    public final void modelDescendantAdded(ModelEvent e) {
        ModelNode node = e.getSubject();
        if(node.getProperty("Select") != null) {
            selectNode(node);
        }
    }

    public final void modelDescendantChanged(ModelEvent e) {
        // Change events read the node from getSource, while add events use getSubject.
        ModelNode node = (ModelNode)e.getSource();
        if(node.getProperty("Select") != null) {
            selectNode(node);
        }
    }

    public final void modelDescendantRemoved(ModelEvent e) {
    }

    /**
     * The selection runs on the event thread, retried there if it fails; the flag is cleared at
     * once, so the node is handled only once.
     */
    private void selectNode(ModelNode node) {
        SwingUtilities.invokeLater(new SelectRetryTask(this, node));
        node.removeProperty("Select");
    }
}
