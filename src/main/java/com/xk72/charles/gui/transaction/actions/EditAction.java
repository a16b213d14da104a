package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Puts an editable copy of the transaction next to it in the session; the "Select" property makes
 * the session window select it, which opens the editor.
 */
public class EditAction extends AbstractAction {
    private final Transaction transaction;

    public EditAction(Transaction transaction) {
        super("Edit");
        this.transaction = transaction;
    }

    public void actionPerformed(ActionEvent e) {
        EditableTransaction edited = new EditableTransaction(transaction);
        edited.putProperty("Select", Boolean.TRUE);
        transaction.getParent().addChild(edited);
    }
}
