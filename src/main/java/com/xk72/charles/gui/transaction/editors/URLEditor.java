/*
 * Shows the URL editing table for a transaction. The table's model writes each edit straight into
 * that transaction, so dispose only has to end editing.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.transaction.viewers.support.AbstractScrollViewer;
import com.xk72.charles.model.Transaction;

import javax.swing.JTable;

public final class URLEditor extends AbstractScrollViewer {
    private JTable table;

    public URLEditor() {
    }

    public String getName() { return "URL"; }

    public int getFlags() { return HEADER_FLAG; }

    public boolean accepts(Transaction transaction, int flags) {
        // we can edit the url regardless of whether it's a GET or POST
        // (even if the request has a content-body)
        return true;
    }

    public void setContent(Transaction transaction, int flags) {
        // Each call builds a new table and model bound to the given transaction. Column 0 is sized
        // for the labels and column 1 takes the remaining width.
        this.table = new MemoryJTable(new URLEditor$URLTableModel(transaction), "URLEditor.TABLE_COLUMN_STATES") {
            protected void layoutColumns() {
                TableUtils.sizeColumn(this, 0, 5);
                TableUtils.fillColumn(this, 1);
            }
        };
        TableUtils.prepareEditing(this.table);
        TableUtils.configureTable(table, true);

        setView(this.table);
    }

    public void dispose() {
        super.dispose();
        // Ends any cell edit still in progress when the editor is disposed.
        TableUtils.stopEditing(table);
    }
}
