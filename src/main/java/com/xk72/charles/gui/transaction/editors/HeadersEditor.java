/*
 * Lets the user edit a transaction's request or response headers as plain text and writes them
 * back when the editor is disposed. setContent records the transaction and flags and shows every
 * header line except the first. dispose rejoins the kept first line to the edited text, parses the
 * result and stores it on the same side. removeView clears the transaction, so once it has run
 * dispose writes nothing.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.transaction.viewers.support.AbstractScrollViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ContentEncoding;
import com.xk72.proxy.Fields$ParseException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.StringUtils;

import javax.swing.JTextArea;

public final class HeadersEditor extends AbstractScrollViewer {
    private JTextArea textArea;
    private Transaction transaction;
    /**
     * Kept from setContent so that dispose picks the same header, request or response, that was
     * shown.
     */
    private int flags;

    public HeadersEditor() {
        textArea = new ScrollControlledTextArea();
        textArea.setEditable(true);
        textArea.setTabSize(4);
    }

    public String getName() { return "Headers"; }

    public int getFlags() { return HEADER_FLAG; }

    public boolean accepts(Transaction transaction, int flags) {
        return true;
    }

    public void setContent(Transaction transaction, int flags) {
        this.transaction = transaction;
        this.flags = flags;

        ContentEncoding header;
        // With no header for these flags the text area is shown empty.
        if ((header = selectHeader(transaction, flags)) != null) {
            String str = header.toString();
            str = StringUtils.normalize(str);
            // the first line is not edited; it is taken from the original header when saving
            int firstCR = str.indexOf('\n');
            if (firstCR != -1) {
                // For example, "GET / HTTP/1.1\nHost: a\n" becomes "Host: a\n".
                str = str.substring(firstCR + 1);
            }
            textArea.setText(str);
            setView(textArea);
        } else {
            textArea.setText("");
            setView(textArea);
        }
    }

    public void removeView() {
        super.removeView();
        this.transaction = null;
    }

    public int getLimit() {
        return 200;
    }

    public void dispose() {
        super.dispose();
        // A null transaction means no content was set or removeView has run, so there is nothing
        // to save.
        if (transaction != null) {
            ContentEncoding header;
            if ((header = selectHeader(transaction, flags)) != null) {
                if (header instanceof HttpFields) {
                    String str = ((HttpFields) header).getFirstLine();
                    // The saved header is the original first line joined to the edited text; if
                    // that text does not parse, it is reported and the header stays as it was.
                    str += "\n" + textArea.getText();
                    try {
                        HttpFields parsed = HttpFields.parse(str);
                        // A clear request bit replaces the response header; a set bit replaces the
                        // request header.
                        if ((flags & REQUEST_FLAG) == 0) {
                            transaction.setResponseHeader(parsed);
                        } else {
                            transaction.setRequestHeader(parsed);
                        }
                    } catch (Fields$ParseException e) {
                        reportError("The headers could not be parsed: " + e.getMessage());
                    }
                } else {
                    // A header of any other type is not saved; the editor throws instead.
                    throw new IllegalStateException("HeadersEditor only supports HttpFields");
                }
            }
        }
    }
}
