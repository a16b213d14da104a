/*
 * Opens the helper's row editor on a double-click, for the row under the pointer.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the row editor on a double-click.
 */
final class RowMouseListener extends MouseAdapter {

    private AddRemoveTableHelper helper;

    RowMouseListener(AddRemoveTableHelper helper) {
        this.helper = helper;
    }

    public final void mouseClicked(MouseEvent event) {
        // Single or triple clicks, and clicks on a disabled table, do nothing.
        if (event.getClickCount() != 2 || !helper.table.isEnabled())
            return;
        int row = helper.table.rowAtPoint(event.getPoint());
        // rowAtPoint gives -1 below the last row, so clicking empty space opens no editor.
        if (row != -1)
            helper.rowEditor.editRow(row, helper.model);
    }
}
