/*
 * Moves the selected rows down by one through the model's moveRows, then reselects them at their
 * new indices so the selection follows them. The table's model must implement RowTableModel.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

final class MoveRowsDownAction extends AbstractAction {

    final JTable table;

    MoveRowsDownAction(JTable table) {
        super();
        this.table = table;
    }

    public final void actionPerformed(ActionEvent event) {
        int[] rows = table.getSelectedRows();
        rows = ((RowTableModel) table.getModel()).moveRows(rows, 1);
        // moveRows has changed the row order, so the old selection is cleared and each returned
        // index is selected on its own.
        table.getSelectionModel().clearSelection();
        for (int i = 0; i < rows.length; i++) {
            table.getSelectionModel().addSelectionInterval(rows[i], rows[i]);
        }
    }
}
