/*
 * Change listener for navigator selections that updates the frame's detail view. Events from any
 * navigator other than the active one are ignored. For the active navigator, the selection is
 * shown by node type or as a summary, and the frame's transaction actions are refreshed
 * afterwards.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.NavigatorPanel;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;

import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SelectionChangeListener implements ChangeListener {
    private SessionFrame frame;

    SelectionChangeListener(SessionFrame frame) {
        this.frame = frame;
    }

    public final void stateChanged(ChangeEvent e) {
        NavigatorPanel nav = (NavigatorPanel)e.getSource();
        if(nav == frame.activeNavigator()) {
            List nodes = nav.getSelectedValues();
            if(nodes != null) {
                // A single selected node is shown according to its type; any other count goes to
                // showSummary with the whole list.
                if(nodes.size() == 1) {
                    ModelNode node = (ModelNode)nodes.get(0);
                    // Types are checked in the order Transaction, EditableTransaction, Path; a
                    // single node of any other type changes no view.
                    if(node instanceof Transaction) {
                        SessionFrame.showTransaction(frame, (Transaction)node);
                    } else if(node instanceof EditableTransaction) {
                        SessionFrame.showEditableTransaction(frame, (EditableTransaction)node);
                    } else if(node instanceof Path) {
                        SessionFrame.showPath(frame, (Path)node);
                    }
                } else {
                    SessionFrame.showSummary(frame, nodes);
                }
            }
            // This call sits outside the null check, so actions are refreshed even when the
            // selection is null.
            frame.updateTransactionActions();
        }
    }
}
