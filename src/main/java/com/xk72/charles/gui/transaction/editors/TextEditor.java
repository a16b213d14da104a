/*
 * Shows a transaction body as editable plain text and writes the edited text back into the same
 * transaction when disposed. setContent records the transaction and flags, decodes the body with
 * its content encoding, and sets up wrapping and the line-number gutter. dispose later re-encodes
 * the text area's contents through that stored pair, so setContent must run first for any
 * write-back to happen.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.LineNumbers;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.transaction.viewers.support.AbstractScrollViewer;
import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ContentEncoding;

import java.awt.event.MouseListener;

import javax.swing.JTextArea;

public final class TextEditor extends AbstractScrollViewer {

    private JTextArea textArea;
    private LineNumbers lineNumbers;
    private Transaction transaction;
    private int flags;

    {
        // The text area and its line-number gutter are built once per editor and reused across
        // setContent calls; the gutter is attached as the row header only when the configuration
        // asks for it.
        textArea = new ScrollControlledTextArea();
        textArea.setEditable(true);

        textArea.setTabSize(4);
        lineNumbers = new LineNumbers(textArea);

    }

    @Override
    public final String getName() {
        return "Text";
    }

    @Override
    public final int getLimit() {
        return 0;
    }

    @Override
    public final boolean accepts(Transaction transaction, int flags) {
        // Accepts every transaction and flag value, so this editor can serve as the fallback for any
        // body.
        return true;
    }

    @Override
    public final void setContent(Transaction transaction, int flags) {
        this.transaction = transaction;
        this.flags = flags;
        // The encoding and body are read through the same transaction and flags that dispose later
        // writes back to.
        ContentEncoding encoding = selectHeader(transaction, flags);
        byte[] body = getBody(transaction, flags);

        // A missing body shows as empty text instead of failing.
        String bodyText;
        if (body != null) {
            bodyText = BodyCodec.decodeBody(encoding, body);
        } else {
            bodyText = "";
        }

        UserInterfaceConfiguration cfg = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();


        // Wrap follows the configuration first, and line numbers then override it: with both line
        // wrap and line numbers enabled, the text ends up unwrapped.
        textArea.setLineWrap(cfg.isLineWrap());
        if (cfg.isShowLineNumbers()) {
            setRowHeader(lineNumbers);
            textArea.setLineWrap(false);
        } else {
            setRowHeader(null);
        }

        textArea.setText(bodyText);
        setView(textArea);
    }

    @Override
    public final void addMouseListener(MouseListener listener) {
        textArea.addMouseListener(listener);
    }

    @Override
    public final void dispose() {
        super.dispose();

        // Nothing is written when setContent never ran. Otherwise the body is replaced on every
        // dispose: cleared text writes a null body, and any other text is encoded with the
        // previously decoded text passed alongside it. That earlier text stays null when either
        // the encoding or the stored body is null.
        if (transaction != null) {
            byte[] newBodyBytes;
            String txt = textArea.getText();
            if (txt.length() > 0) {
                ContentEncoding encoding = selectHeader(transaction, flags);
                byte[] body = getBody(transaction, flags);
                String oldTxt = null;
                if (encoding != null && body != null) {
                    oldTxt = BodyCodec.decodeBody(encoding, body);
                }
                newBodyBytes = BodyCodec.encode(oldTxt, txt);
            } else {
                newBodyBytes = null;
            }
            setBody(transaction, flags, newBodyBytes);
        }
    }
}
