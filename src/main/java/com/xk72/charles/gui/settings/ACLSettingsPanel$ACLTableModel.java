/*
 * Table model for the access control list: one editable "IP Range" column over a copy of the given
 * rows, where each accepted edit marks the model dirty.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.lib.IPRange;

import java.util.ArrayList;
import java.util.List;

class ACLSettingsPanel$ACLTableModel extends AbstractRowsTableModel
{
    final ACLSettingsPanel panel;

    public ACLSettingsPanel$ACLTableModel(ACLSettingsPanel panel, List rows)
    {
        // A new ArrayList of rows is handed to the base class, so edits made here never change the
        // caller's list.
        super(new ArrayList(rows));
        this.panel = panel;
    }

    public int getColumnCount()
    {
        return 1;
    }

    public Object getValueAt(int row, int column)
    {
        switch(column)
        {
        case 0:
            return rows.get(row);
        }
        return null;
    }

    public Class getColumnClass(int column)
    {
        switch(column)
        {
        case 0:
            return IPRange.class;
        }
        return null;
    }

    public String getColumnName(int column)
    {
        switch(column)
        {
        case 0:
            return "IP Range";
        }
        return null;
    }

    public boolean isCellEditable(int row, int column)
    {
        switch(column)
        {
        case 0:
            return true;
        }
        return false;
    }

    public void setValueAt(Object value, int row, int column)
    {
        // A write at or past the end of the list is ignored rather than throwing.
        if(row >= rows.size())
        {
            return;
        }
        switch(column)
        {
        case 0:
            // value must be an IPRange; setDirty records that the rows differ from what was
            // loaded.
            rows.set(row, (IPRange)value);
            setDirty();
            break;
        }
    }

    public IPRange newRow()
    {
        return null;
    }
}
