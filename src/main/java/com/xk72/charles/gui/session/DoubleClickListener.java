/*
 * Mouse listener that reacts to a double click on a transaction in a navigator by toggling the
 * frame's navigation tab and then selecting that transaction.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.NavigatorPanel;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DoubleClickListener extends MouseAdapter {
    private SessionFrame frame;

    DoubleClickListener(SessionFrame frame) {
        this.frame = frame;
    }

    public final void mouseClicked(MouseEvent e) {
        // Events another listener has already consumed are skipped, and this listener consumes the
        // events it handles.
        if(e.isConsumed()) return;
        if(e.getClickCount() == 2) {
            NavigatorPanel navigator = NavigatorPanel.forComponent(e.getSource());
            // The node is taken from the click location, not from the current selection; a click
            // on empty space gives null and nothing happens.
            ModelNode node = (ModelNode)navigator.getValueAtLocation(e.getX(), e.getY());
            if(node == null) return;
            // Only Transaction nodes react; a double click on any other node type leaves the event
            // unconsumed.
            if(node instanceof Transaction) {
                // SessionFrame.toggleNavTab runs before the node is selected.
                SessionFrame.toggleNavTab(frame);
                frame.select(node);
                e.consume();
            }
        }
    }
}
