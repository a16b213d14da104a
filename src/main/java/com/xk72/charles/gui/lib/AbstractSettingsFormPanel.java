/*
 * A settings form that edits one row of a RowTableModel in a sub-settings dialog. editRow loads
 * the existing row at index n, and newRow loads a given row with index -1. Both go through
 * openSubSettingsDialog, which fills the form with setValue, opens a
 * SettingsDialog.SubSettingsDialog over this panel, and registers a SubSettingsChangeListener with
 * the panel, the index and the model.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.Component;

public abstract class AbstractSettingsFormPanel extends SettingsPanel implements RowEditor {

    private Component parent;

    public AbstractSettingsFormPanel(CharlesContext ctx, String title, Component parent) {
        super(ctx, title);
        this.parent = parent;
    }

    public abstract Object getValue();

    public abstract void setValue(Object row);

    public void editRow(int n, RowTableModel model) {
        openSubSettingsDialog(model.getRowAt(n), n, model);
    }

    public void newRow(Object row, RowTableModel model) {
        openSubSettingsDialog(row, -1, model);
    }

    private void openSubSettingsDialog(Object row, int n, RowTableModel model) {
        // The form is filled before the dialog is built, so the dialog opens showing the row's
        // values.
        setValue(row);
        SettingsDialog.SubSettingsDialog subSettingsDialog = new SettingsDialog.SubSettingsDialog(parent, getTitle(), this, ctx);
        subSettingsDialog.addChangeListener(new SubSettingsChangeListener(this, n, model));
        subSettingsDialog.setVisible(true);
    }
}
