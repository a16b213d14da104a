package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.RowEditor;
import com.xk72.charles.gui.lib.RowTableModel;

/**
 * Opens the rule dialog: on a copy of the rule to edit, so that Cancel leaves it unchanged, or on
 * a new rule.
 */
final class RuleTableActions implements RowEditor {

    private RewriteSetPanel panel;

    RuleTableActions(RewriteSetPanel panel) {
        this.panel = panel;
    }

    public void editRow(int row, RowTableModel model) {
        // The dialog gets the clone, never the table's own instance, along with the row it came
        // from.
        RewriteSetPanel.editRule(panel, (RewriteRule) ((RewriteRule) model.getRowAt(row)).clone(), row);
    }

    public void newRow(Object row, RowTableModel model) {
        // -1 stands for a rule that has no row yet.
        RewriteSetPanel.editRule(panel, (RewriteRule) row, -1);
    }
}
