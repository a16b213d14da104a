package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Discards the edit: the editable copy leaves the session and the editor is cleared.
 */
final class CancelAction implements ActionListener {
    private final EditTransactionFrame frame;

    CancelAction(EditTransactionFrame frame) {
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        EditableTransaction edited = (EditableTransaction) frame.getCurrentView();
        // Does nothing when no edit is open. The editor is cleared first, so it no longer shows
        // the copy being removed.
        if (edited != null) {
            frame.clear();
            edited.remove();
        }
    }
}
