package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.repeat.TransactionRepeater;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Writes the open editor back, sends the edited request through the proxy, where it is recorded,
 * and removes the editable copy from the session.
 */
final class ExecuteAction implements ActionListener {
    private final EditTransactionFrame frame;

    ExecuteAction(EditTransactionFrame frame) {
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        EditableTransaction edited = (EditableTransaction) frame.getCurrentView();
        if (edited != null) {
            // Deactivating first writes pending editor changes into the transaction before it is
            // sent.
            frame.editor.deactivate();
            frame.clear();
            new TransactionRepeater(edited.getTransaction()).repeatAll();
            // Removed only after repeatAll returns, so the edited request is sent before the copy
            // leaves the session.
            edited.remove();
        }
    }
}
