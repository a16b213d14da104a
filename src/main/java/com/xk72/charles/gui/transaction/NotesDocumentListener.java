/*
 * Copies the whole text of the owner's notes area into the owner's current transaction on every
 * document change, whether an insert, a removal or an attribute change.
 */
package com.xk72.charles.gui.transaction;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class NotesDocumentListener implements DocumentListener {
    // instance variables
    private NotesViewer owner;

    // constructors
    /*package*/NotesDocumentListener(NotesViewer owner) {
        this.owner = owner;
    }

    // actions
    public void changedUpdate(DocumentEvent e) {
        updateNotes();
    }

    public void insertUpdate(DocumentEvent e) {
        updateNotes();
    }

    public void removeUpdate(DocumentEvent e) {
        updateNotes();
    }

    private void updateNotes() {
        // While no transaction is shown, edits are not stored anywhere.
        if (owner.transaction != null) {
            owner.transaction.setNotes(owner.notesArea.getText());
        }
    }
}
