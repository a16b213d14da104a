/*
 * Template action: actionPerformed asks the subclass for text through getText and places it on the
 * system clipboard as a plain string. Request and Response read a transaction's decoded body.
 * TextComponent reads its component at the moment of the action, so it copies whatever is selected
 * then.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.Transaction;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

/**
 * Copies text to the clipboard: a decoded request or response body, or a text component's
 * selection (all of its text when nothing is selected).
 */
public abstract class CopyToClipboardAction extends AbstractAction {

    protected CopyToClipboardAction(String name) {
        super(name);
    }

    protected abstract String getText();

    public void actionPerformed(ActionEvent e) {
        // getText runs on each action, not at construction, so the copy reflects the current
        // state. The null owner means no notice arrives when the clipboard is later replaced.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(getText()), null);
    }

    public static class Request extends CopyToClipboardAction {
        private final Transaction transaction;

        public Request(Transaction transaction) {
            super("Copy Request");
            this.transaction = transaction;
        }

        protected String getText() {
            return transaction.getDecodedRequestBodyAsString();
        }
    }

    public static class Response extends CopyToClipboardAction {
        private final Transaction transaction;

        public Response(Transaction transaction) {
            super("Copy Response");
            this.transaction = transaction;
        }

        protected String getText() {
            return transaction.getDecodedResponseBodyAsString();
        }
    }

    public static class TextComponent extends CopyToClipboardAction {
        private final JTextComponent component;

        public TextComponent(JTextComponent component) {
            super("Copy");
            this.component = component;
        }

        protected String getText() {
            // JTextComponent returns null, not an empty string, when nothing is selected, and that
            // null is what triggers the whole-text fallback.
            String selected = component.getSelectedText();
            return selected != null ? selected : component.getText();
        }
    }
}
