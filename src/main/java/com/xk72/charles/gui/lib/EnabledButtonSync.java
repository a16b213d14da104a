package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 * Gives the add and remove buttons the table's enabled state; remove also needs a selected row.
 */
final class EnabledButtonSync implements PropertyChangeListener {

    private JButton add;
    private JTable table;
    private JButton remove;

    EnabledButtonSync(JButton add, JTable table, JButton remove) {
        this.add = add;
        this.table = table;
        this.remove = remove;
    }

    /**
     * Both states are read again on any property change, so it does not matter which property
     * fired. Remove stays off with no selection.
     */
    public final void propertyChange(PropertyChangeEvent event) {
        add.setEnabled(table.isEnabled());
        remove.setEnabled(table.isEnabled() && table.getSelectedRow() != -1);
    }
}
