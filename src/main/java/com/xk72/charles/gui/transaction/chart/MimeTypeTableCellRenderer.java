/*
 * Renders column values as text through the default renderer, replacing null with the word
 * Unknown.
 */
package com.xk72.charles.gui.transaction.chart;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a MIME type, or "Unknown" for responses without one.
 */
final class MimeTypeTableCellRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
        // Non-null values keep the text the default renderer gives them.
        return super.getTableCellRendererComponent(table, value != null ? value : "Unknown", selected, focused, row, column);
    }
}
