/*
 * Edits a form-encoded POST body as a table of name/value pairs, with add and remove buttons below
 * it. setContent decodes the body into a UrlEncodedParser whose rows back the table. dispose ends
 * editing, serialises the parser back into the body and resets Content-Type. dispose writes to the
 * transaction and flags that setContent recorded, and removeView clears the transaction, so
 * nothing is written after it.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.transaction.viewers.support.AbstractScrollViewer;
import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ContentEncoding;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;

public final class URLEncodedBodyEditor extends AbstractScrollViewer {
    /**
     * Holds the inherited scrolling component in the centre and the buttons to the south;
     * getComponent returns this panel instead of the scroller.
     */
    private JPanel panel = new JPanel();
    private JTable table;
    private Transaction transaction;
    private int flags;
    private UrlEncodedParser parser;

    public URLEncodedBodyEditor() {
        panel.setLayout(new BorderLayout());
        panel.add(super.getComponent(), BorderLayout.CENTER);
        table = new MemoryJTable("URLEncodedBodyEditor.TABLE_COLUMN_STATES") {
            protected void layoutColumns() {
                TableUtils.sizeColumn(this, 0, 5);
                TableUtils.fillColumn(this, 1);
            }
        };
        TableUtils.prepareEditing(table);
        TableUtils.configureTable(table, true);
        JPanel buttonPanel = AddRemoveTableHelper.createButtons(table, null, 0);
        panel.add(buttonPanel, BorderLayout.SOUTH);
    }

    public Component getComponent() {
        return panel;
    }

    public String getName() { return "Form"; }

    /**
     * Only POST transactions qualify. With a header, Content-Type must be absent or one of the two
     * form types, so "text/plain" rejects the editor. With no header at all the editor is
     * accepted.
     */
    public boolean accepts(Transaction transaction, int flags) {
        if (transaction.getMethod() != null && transaction.getMethod().equalsIgnoreCase("POST")) {
            ContentEncoding header;
            if ((header = selectHeader(transaction, flags)) != null) {
                String contentType = BodyCodec.getContentType(header);
                if (contentType != null && !contentType.equals("application/x-www-form-urlencoded")
                        && !contentType.equals("application/x-www-urlencoded")
                        ) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public void setContent(Transaction transaction, int flags) {
        this.transaction = transaction;
        this.flags = flags;

        ContentEncoding header = selectHeader(transaction, flags);
        String q = "";
        // With no body the parser starts from an empty string, and the table has no rows.
        byte[] body = getBody(transaction, flags);
        if (body != null) {
            // The body is decoded with the header's charset, as the parser is given it too.
            q = BodyCodec.decodeBody(header, body);
        }

        parser = new UrlEncodedParser(q, BodyCodec.getCharset(header));
        EditableURLEncodedParserTableModel model = new EditableURLEncodedParserTableModel(parser);
        // The model is replaced on each call, while the table itself is built once in the
        // constructor.
        table.setModel(model);

        setView(table);
    }

    public void removeView() {
        super.removeView();
        transaction = null;
    }

    public void dispose() {
        super.dispose();
        TableUtils.stopEditing(table);
        if (transaction != null) {
            // An empty serialised form stores a null body rather than zero bytes.
            byte[] bytes = null;
            String queryString = parser.toString();
            if (queryString.length() > 0) {
                bytes = queryString.getBytes();
            }
            setBody(transaction, flags, bytes);
            // With no header there is no Content-Type to set.
            ContentEncoding header = selectHeader(transaction, flags);
            if (header == null) {
                return;
            }
            // Any existing Content-Type is removed before one is added. The request side gets
            // "application/x-www-form-urlencoded" and the response side gets
            // "application/x-www-urlencoded".
            header.removeField("Content-Type");
            if ((flags & REQUEST_FLAG) != 0) {
                header.addField("Content-Type", "application/x-www-form-urlencoded");
            } else {
                header.addField("Content-Type", "application/x-www-urlencoded");
            }
        }
    }
}
