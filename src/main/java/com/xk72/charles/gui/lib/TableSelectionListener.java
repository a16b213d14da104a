package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 * Enables the remove and edit buttons only when the watched boolean property turns true and the
 * table has a selected row. A false value disables both buttons whatever is selected.
 */
final class TableSelectionListener implements PropertyChangeListener {

    private JTable table;
    private JButton removeButton;
    private JButton editButton;

    TableSelectionListener(JTable table, JButton removeButton, JButton editButton) {
        this.table = table;
        this.removeButton = removeButton;
        this.editButton = editButton;
    }

    public final void propertyChange(PropertyChangeEvent event) {
        // The new value is unboxed, so it must be a non-null Boolean.
        boolean focused = (Boolean) event.getNewValue();
        if (focused) {
            int n = table.getSelectedRow();
            // getSelectedRow returns -1 when nothing is selected, which leaves both buttons
            // disabled even while focused.
            removeButton.setEnabled(n != -1);
            editButton.setEnabled(n != -1);
        } else {
            removeButton.setEnabled(false);
            editButton.setEnabled(false);
        }
    }
}
