package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Mouse listener for one column of a table: a click on a cell of that column puts the cell's full
 * text into the table's tooltip, for values wider than the column.
 */
public class ColumnToolTipListener extends MouseAdapter {

    private int modelColumn;

    public ColumnToolTipListener(int modelColumn) {
        this.modelColumn = modelColumn;
    }

    public void mouseClicked(MouseEvent event) {
        JTable table = (JTable) event.getSource();
        int row = table.rowAtPoint(event.getPoint());
        int column = table.columnAtPoint(event.getPoint());
        // -1 means the click was outside any row or column. The view column is converted, so
        // reordering the columns does not matter.
        if (row != -1 && column != -1 && table.convertColumnIndexToModel(column) == modelColumn) {
            Object value = table.getValueAt(row, column);
            // A null value clears the tooltip. The text applies to the whole table until the next
            // click in this column.
            table.setToolTipText(value != null ? value.toString() : null);
        }
    }
}
