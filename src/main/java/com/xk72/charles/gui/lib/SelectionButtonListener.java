package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the remove button while a row of the enabled table is selected.
 */
final class SelectionButtonListener implements ListSelectionListener {

    private JTable table;
    private JButton remove;

    SelectionButtonListener(JTable table, JButton remove) {
        this.table = table;
        this.remove = remove;
    }

    public final void valueChanged(ListSelectionEvent event) {
        // Same rule as EnabledButtonSync, so selection changes and enabled changes agree. -1 means
        // no row is selected.
        remove.setEnabled(table.isEnabled() && table.getSelectedRow() != -1);
    }
}
