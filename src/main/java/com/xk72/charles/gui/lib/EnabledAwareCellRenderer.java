package com.xk72.charles.gui.lib;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Delegating cell renderer that keeps the rendered component's enabled state in step with the table
 */
public final class EnabledAwareCellRenderer implements TableCellRenderer {
    private TableCellRenderer delegate;

    public EnabledAwareCellRenderer(TableCellRenderer delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component comp = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Set on every call so the shared component always reflects the table's current enabled
        // state.
        comp.setEnabled(table.isEnabled());
        return comp;
    }

    /**
     * For class c install a renderer that will make the component match the enabled state of the table
     */
    public static void installRenderer(JTable table, Class<?> c) {
        // When the table has no renderer for c, the table is left unchanged.
        TableCellRenderer delegate = table.getDefaultRenderer(c);
        if (delegate != null) {
            EnabledAwareCellRenderer renderer = new EnabledAwareCellRenderer(delegate);
            table.setDefaultRenderer(c, renderer);
        }
    }

    /**
     * Store the current header cell renderer and install our own
     */
    public static void installHeaderRenderer(JTable table) {
        if (table.getTableHeader() != null) {
            TableCellRenderer delegate = table.getTableHeader().getDefaultRenderer();
            EnabledAwareCellRenderer renderer = new EnabledAwareCellRenderer(delegate);
            table.getTableHeader().setDefaultRenderer(renderer);
            // Calling this twice wraps the existing wrapper again and adds a second listener.
            table.addPropertyChangeListener("enabled", new TableHeaderRepaintListener(table));
        }
    }
}
