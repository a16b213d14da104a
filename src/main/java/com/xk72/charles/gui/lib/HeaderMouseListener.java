/*
 * Turns a click on a table header into a sort of the row model by the clicked column.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sorts the rows by the column whose header is clicked.
 */
final class HeaderMouseListener extends MouseAdapter {

    private AddRemoveTableHelper helper;
    private RowModel model;

    HeaderMouseListener(AddRemoveTableHelper helper, RowModel model) {
        this.helper = helper;
        this.model = model;
    }

    public final void mouseClicked(MouseEvent event) {
        int column = helper.table.columnAtPoint(event.getPoint());
        // Clicks outside every column, or on a disabled table, are ignored.
        if (column == -1 || !helper.table.isEnabled())
            return;
        // An open edit is committed first, so the value is stored in its own row before the rows
        // are reordered.
        if (helper.table.isEditing())
            helper.table.getCellEditor().stopCellEditing();
        // The sort uses model column numbers, so a view column is converted first in case the user
        // has moved columns.
        model.sortByColumn(helper.table.convertColumnIndexToModel(column));
    }
}
