package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

/**
 * Adds a new row: through the row editor when there is one, otherwise straight into the table at
 * the insert index, where editing of its first cell starts.
 */
final class AddRowAction implements ActionListener {

    private JTable table;
    private RowEditor rowEditor;
    private int insertIndex;

    AddRowAction(JTable table, RowEditor rowEditor, int insertIndex) {
        this.table = table;
        this.rowEditor = rowEditor;
        this.insertIndex = insertIndex;
    }

    public final void actionPerformed(ActionEvent event) {
        RowTableModel model = (RowTableModel) table.getModel();
        // Commits any open edit into its row before the new row shifts rows.
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        Object row = model.newRow();
        if (rowEditor != null) {
            // The row editor takes over; the row is not added here.
            rowEditor.newRow(row, model);
            return;
        }
        // The returned index is where the new row landed.
        int n = model.addRow(row);
        // With 5 rows, addRow returns 5. For insertIndex 2, moveRows([5], -3) moves the row to 2.
        // An insertIndex at or past the end leaves the row last.
        if (insertIndex < n)
            n = model.moveRows(new int[]{n}, insertIndex - n)[0];
        table.getSelectionModel().setSelectionInterval(n, n);
        table.scrollRectToVisible(table.getCellRect(n, 0, true));
        // False for a non-editable cell; the row is then only selected.
        if (table.editCellAt(n, 0)) {
            Component editor = table.getEditorComponent();
            if (editor != null)
                editor.requestFocusInWindow();
        }
    }
}
