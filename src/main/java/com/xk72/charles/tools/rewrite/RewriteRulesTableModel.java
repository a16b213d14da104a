/*
 * Shows a set's rules in three columns: an editable active checkbox, the rule type description and
 * the match-and-replace description. The rows are built on the list given by the caller, which
 * RewriteSetPanel takes from set.getRules(). New rows start active and match requests.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.List;

class RewriteRulesTableModel extends AbstractRowsTableModel {
    final RewriteSetPanel panel;

    public RewriteRulesTableModel(RewriteSetPanel panel, List rules) {
        super(rules);
        this.panel = panel;
    }

    public int getColumnCount() {
        // There are three columns, indices 0 to 2, matching the cases in getValueAt and
        // getColumnClass.
        return 2 + 1;
    }

    public RewriteRule getRuleAt(int index) {
        return (RewriteRule) this.rows.get(index);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        RewriteRule rule = (RewriteRule) this.rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // Boxed Boolean values go with getColumnClass returning Boolean.class for column
                // 0, so the cell appears as a checkbox.
                return (rule.isActive()) ? Boolean.TRUE : Boolean.FALSE;
            case 1:
                return rule.getRuleTypeDescription();
            case 2:
                return rule.getMatchAndNewDescription();
        }
        // Any column outside 0 to 2 gives null.
        return null;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        RewriteRule rule = (RewriteRule) this.rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // Only the checkbox column writes back. The value has to be a Boolean, or the cast
                // throws.
                rule.setActive(((Boolean) value).booleanValue());
                break;
        }
    }

    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return Boolean.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
        }
        return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The type and description cells are read-only in the table.
        if (columnIndex == 0)
            return true;
        return false;
    }

    /**
     * A rule created from the table starts active and matching requests, and every other field
     * keeps RewriteRule's defaults.
     */
    public RewriteRule newRow() {
        RewriteRule rule = new RewriteRule();
        rule.setActive(true);
        rule.setMatchRequest(true);
        return rule;
    }
}
