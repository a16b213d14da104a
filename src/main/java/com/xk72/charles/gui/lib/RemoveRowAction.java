/*
 * Deletes all selected rows through the table's model, which must be a RowTableModel.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

/**
 * Removes the selected rows.
 */
final class RemoveRowAction implements ActionListener {

    private JTable table;

    RemoveRowAction(JTable table) {
        this.table = table;
    }

    public final void actionPerformed(ActionEvent event) {
        // The edit is cancelled rather than committed, so its value is not written into a row that
        // is about to be removed.
        if (table.isEditing())
            table.getCellEditor().cancelCellEditing();
        ((RowTableModel) table.getModel()).removeRows(table.getSelectedRows());
    }
}
