package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Throws the edits away and shows a fresh copy of the original transaction.
 */
final class RevertAction implements ActionListener {
    private final EditTransactionFrame frame;

    RevertAction(EditTransactionFrame frame) {
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        EditableTransaction edited = (EditableTransaction) frame.getCurrentView();
        if (edited != null) {
            // The editors write back into the old copy when reset, before it is replaced.
            frame.editor.reset();
            // A fresh clone of the source, so further edits go to the copy and not to the source.
            edited.setTransaction((Transaction) edited.getSource().clone());
            // Refreshes so the editors show the new copy instead of the discarded one.
            frame.refreshView();
        }
    }
}
