/*
 * Subclasses supply the body through getBody. actionPerformed asks for a target file, opens it,
 * writes the body, and reports any IOException through the shared context's error message. The
 * chooser is preset to the transaction's own file name when it has one.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.DialogParents;
import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Writes the decoded request or response body to a file the user picks.
 */
public abstract class SaveBodyAction extends AbstractAction {
    protected final Transaction transaction;

    protected SaveBodyAction(String name, Transaction transaction) {
        super(name);
        this.transaction = transaction;
    }

    protected abstract byte[] getBody() throws IOException;

    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = FileChoosers.create();
        if (transaction.getFileName() != null) {
            chooser.setSelectedFile(new File(transaction.getFileName()));
        }
        // Any result other than approval, such as cancelling or closing the dialog, leaves the
        // disk untouched.
        if (chooser.showSaveDialog(DialogParents.getParentComponent()) == JFileChooser.APPROVE_OPTION) {
            try {
                // Opening the stream creates or empties the file before getBody runs, so a null
                // body leaves an empty file behind.
                OutputStream out = new FileOutputStream(chooser.getSelectedFile());
                try {
                    byte[] body = getBody();
                    if (body != null) {
                        out.write(body);
                    }
                } finally {
                    // The finally block closes the stream whether getBody or write succeeds or
                    // throws; any IOException then reaches the catch below.
                    out.close();
                }
            } catch (IOException ex) {
                CharlesContext.getInstance().error("Failed to save body: " + ex.getMessage());
            }
        }
    }

    public static class Request extends SaveBodyAction {
        public Request(Transaction transaction) {
            super("Save Request...", transaction);
        }

        protected byte[] getBody() throws IOException {
            return transaction.getDecodedRequestBody();
        }
    }

    public static class Response extends SaveBodyAction {
        public Response(Transaction transaction) {
            super("Save Response...", transaction);
        }

        protected byte[] getBody() throws IOException {
            return transaction.getDecodedResponseBody();
        }
    }
}
