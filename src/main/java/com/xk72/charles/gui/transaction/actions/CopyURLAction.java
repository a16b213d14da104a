package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Copies the URL of a transaction, or of a host or path (ending in "/"), to the clipboard.
 */
public class CopyURLAction extends AbstractAction {
    private final String url;

    public CopyURLAction(Transaction transaction) {
        super("Copy URL");
        url = transaction.toString();
    }

    public CopyURLAction(Path path) {
        super("Copy URL");
        url = path.getHost() + path.getFullPathName() + "/";
    }

    public void actionPerformed(ActionEvent e) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(url), null);
    }
}
