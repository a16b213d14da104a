/*
 * Shows and edits the notes of one transaction as a tab panel. selectNodes takes the first
 * selected node as the transaction and loads its notes into a padded text area wrapped in a scroll
 * pane; reset clears both. The scroll pane carries OWNER_PROPERTY pointing back to this viewer.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public final class NotesViewer implements TransactionPanel {
    JTextArea notesArea = new JTextArea();
    Transaction transaction;

    private JComponent scrollPane;

    public NotesViewer() {
        notesArea.getDocument().addDocumentListener(new NotesDocumentListener(this));
        notesArea.setBorder(new EmptyBorder(5, 5, 5, 5));
        notesArea.setTabSize(4);
        scrollPane = new JScrollPane(notesArea);
        scrollPane.putClientProperty(TransactionPanel.OWNER_PROPERTY, this);
    }

    public final Component getComponent() {
        return scrollPane;
    }

    public final void selectNodes(ModelNode[] nodes) {
        // Only nodes[0] is used, so an empty array throws. The transaction is assigned before
        // setText, so a document listener firing during setText sees the new transaction.
        transaction = (Transaction) nodes[0];
        notesArea.setText(transaction.getNotes());
    }

    public final void reset() {
        transaction = null;
        notesArea.setText("");
    }

    public final String getTitle() {
        return "Notes";
    }

    public final void deactivate() {
        // Do nothing
    }
}
