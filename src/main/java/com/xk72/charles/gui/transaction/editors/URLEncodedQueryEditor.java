/*
 * Edits a transaction's query string as a table of name/value pairs, with add and remove buttons.
 * setContent takes the text after the first '?' in the transaction's file and parses it with the
 * header's charset. dispose ends editing and writes the parser's serialised form back as the
 * query. removeView clears the transaction, so a removed view writes nothing.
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

public final class URLEncodedQueryEditor extends AbstractScrollViewer {
    private JPanel panel = new JPanel();
    private JTable table;
    private Transaction transaction;
    private UrlEncodedParser parser;

    public URLEncodedQueryEditor() {
        panel.setLayout(new BorderLayout());
        panel.add(super.getComponent(), BorderLayout.CENTER);
        table = new MemoryJTable("URLEncodedQueryEditor.TABLE_COLUMN_STATES") {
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

    public String getName() { return "Query String"; }

    public int getFlags() { return HEADER_FLAG; }

    public boolean accepts(Transaction transaction, int flags) {
        // we can edit the query string regardless of whether it's a GET or POST
        // (even if the request has a content-body)
        return true;
    }

    public void setContent(Transaction transaction, int flags) {
        this.transaction = transaction;

        String q = "";
        String file = transaction.getFile();
        if (file != null) {
            // Only the first '?' splits: "/a?x=1&y=2" yields "x=1&y=2". A file with no '?', or a
            // null file, leaves the query empty.
            int i = file.indexOf('?');
            if (i != -1) {
                q = file.substring(i + 1);
            }
        }

        ContentEncoding header = selectHeader(transaction, flags);
        // With no header for these flags the parser gets a null charset.
        parser = new UrlEncodedParser(q, (header != null ? BodyCodec.getCharset(header) : null));
        EditableURLEncodedParserTableModel model = new EditableURLEncodedParserTableModel(parser);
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
            String queryString = parser.toString();
            // An empty result stores a null query rather than an empty string.
            if (queryString.length() > 0) {
                transaction.setQuery(queryString);
            } else {
                transaction.setQuery(null);
            }
        }
    }
}
