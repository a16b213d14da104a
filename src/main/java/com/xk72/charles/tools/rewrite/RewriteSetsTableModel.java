/*
 * Table model for the settings panel's list of sets, with two columns: an editable active checkbox
 * and the name. The constructor deep-clones each configured set into a new list, so edits change
 * copies until MySettingsPanel.save writes getRows back into the configuration. newRow supplies an
 * active, untitled set.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.List;

class RewriteSetsTableModel extends AbstractRowsTableModel {
    final MySettingsPanel owner;

    public RewriteSetsTableModel(MySettingsPanel owner, List sets) {
        // The new list is sized to the number of configured sets, and it holds clones, not the
        // configured objects.
        super(new ArrayList(sets.size()));
        this.owner = owner;
        for (Object s : sets) {
            RewriteSet set = (RewriteSet) s;
            this.rows.add(set.deepClone());
        }
    }

    public int getColumnCount() {
        return 2;
    }

    public RewriteSet getSetAt(int index) {
        return (RewriteSet) this.rows.get(index);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        RewriteSet set = (RewriteSet) this.rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // Boxed Boolean values go with getColumnClass returning Boolean.class for column
                // 0, so the cell appears as a checkbox.
                return (set.isActive()) ? Boolean.TRUE : Boolean.FALSE;
            case 1:
                return set.getName();
        }
        // Any column other than 0 or 1 gives null.
        return null;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        RewriteSet set = (RewriteSet) this.rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // Only the active flag is written back. The value has to be a Boolean, or the cast
                // throws.
                set.setActive(((Boolean) value).booleanValue());
                break;
        }
    }

    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return Boolean.class;
            case 1:
                return String.class;
        }
        return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The name is read-only in the table, and RewriteSetPanel.save is where it is changed.
        if (columnIndex == 0)
            return true;
        return false;
    }

    public RewriteSet newRow() {
        RewriteSet set = new RewriteSet();
        set.setActive(true);
        // A new set is active, has no locations or rules, and is named "Untitled Set" until it is
        // renamed.
        set.setName("Untitled Set");
        return set;
    }
}
