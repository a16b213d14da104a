/*
 * Action that opens an editor for each transaction selected in the frame's active navigator.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.EditAction;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

final class EditSelectionAction extends AbstractAction {
    final SessionFrame frame;

    EditSelectionAction(SessionFrame frame, String title) {
        super(title);

        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        List nodes = frame.activeNavigator().getSelectedValues();
        // Each selected Transaction gets its own EditAction, run with the triggering event; other
        // node types in the selection are skipped.
        for(int i = 0; i < nodes.size(); i++) {
            if(nodes.get(i) instanceof Transaction) {
                EditAction ea = new EditAction((Transaction)nodes.get(i));
                ea.actionPerformed(e);
            }
        }
    }
}
