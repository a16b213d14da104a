/*
 * Table model with one row per external proxy protocol. A checkbox column shows and sets whether
 * that protocol's configuration is active, and a read-only column shows its label. Row i indexes
 * in parallel into the panel's protocolIds, protocolLabels and configs arrays.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl;

import javax.swing.table.AbstractTableModel;

class ExternalProxySettingsPanel$ProxyTypesTableModel extends AbstractTableModel
{
    final ExternalProxySettingsPanel panel;

    public ExternalProxySettingsPanel$ProxyTypesTableModel(ExternalProxySettingsPanel panel)
    {
        super();
        this.panel = panel;
    }

    public int getColumnCount()
    {
        return 2;
    }

    public int getRowCount()
    {
        // The row count comes from protocolIds, so configs and protocolLabels must be at least as
        // long.
        return ExternalProxySettingsPanel.protocolIds.length;
    }

    public Object getValueAt(int rowIndex, int colIndex)
    {
        switch(colIndex)
        {
        case 0:
            MutableExternalProxyConfigurationImpl config = panel.configs[rowIndex];
            // Returning a Boolean, matching getColumnClass, lets JTable draw the cell as a
            // checkbox.
            return config.isActive() ? Boolean.TRUE : Boolean.FALSE;

        case 1:
            return ExternalProxySettingsPanel.protocolLabels[rowIndex];
        }
        return null;
    }

    /**
     * Only the active flag is written, straight into the panel's mutable configuration for that
     * row. value must be a Boolean; writes to column 1 are ignored.
     */
    public void setValueAt(Object value, int rowIndex, int colIndex)
    {
        if(colIndex == 0)
        {
            MutableExternalProxyConfigurationImpl config = panel.configs[rowIndex];
            config.setActive(((Boolean)value).booleanValue());
        }
    }

    public Class getColumnClass(int columnIndex)
    {
        switch(columnIndex)
        {
        case 0:
            return Boolean.class;

        case 1:
            return String.class;
        }
        return null;
    }

    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        if(colIndex == 0)
            return true;
        else
            return false;
    }
}
