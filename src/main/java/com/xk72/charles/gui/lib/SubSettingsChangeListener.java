package com.xk72.charles.gui.lib;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Puts the row edited in a sub-dialog back into the model once the dialog saves: a new row is
 * added, an existing one (row index other than -1) replaced.
 */
final class SubSettingsChangeListener implements ChangeListener {

    private AbstractSettingsFormPanel panel;
    private int row;
    private RowTableModel model;

    SubSettingsChangeListener(AbstractSettingsFormPanel panel, int row, RowTableModel model) {
        this.panel = panel;
        this.row = row;
        this.model = model;
    }

    public final void stateChanged(ChangeEvent event) {
        // The row index is fixed when the dialog opens, so this assumes the rows have not moved
        // while it was open.
        if (row == -1)
            model.addRow(panel.getValue());
        else
            model.setRowAt(row, panel.getValue());
    }
}
