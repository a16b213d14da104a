/*
 * Shows a whole message as read-only text: the header's toString followed by the decoded body
 * string. It is offered whenever the chosen side has a header, and its flags cover both header and
 * body.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.transaction.viewers.support.AbstractScrollViewer;
import com.xk72.charles.model.Transaction;

import javax.swing.JTextArea;

/**
 * The whole message as text: the header as sent, then the decoded body.
 */
public final class RawViewer extends AbstractScrollViewer {
    private final JTextArea textArea = new ScrollControlledTextArea();

    public RawViewer() {
        textArea.setEditable(false);
        textArea.setTabSize(4);
    }

    public String getName() {
        return "Raw";
    }

    public int getFlags() {
        return HEADER_FLAG | BODY_FLAG;
    }

    public int getLimit() {
        return 0;
    }

    public boolean accepts(Transaction transaction, int flags) {
        return selectHeader(transaction, flags) != null;
    }

    public void setContent(Transaction transaction, int flags) {
        // REQUEST_FLAG selects the request side; otherwise the response side is shown.
        boolean request = (flags & REQUEST_FLAG) != 0;
        String text = selectHeader(transaction, flags).toString();
        if (hasBody(transaction, flags)) {
            // The body is appended right after the header text, so any separator between them must
            // already end the header's string.
            text += request ? transaction.getDecodedRequestBodyAsString() : transaction.getDecodedResponseBodyAsString();
        }
        // One text area is reused, and each call replaces its whole text.
        textArea.setText(text);
        setView(textArea);
    }
}
