package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Column sizing and common settings for tables. Column arguments are view indices; sizes are
 * preferred widths that JTable's layout then applies.
 */
public final class TableUtils {

    private TableUtils() {
    }

    public static void setColumnWidth(JTable table, int column, int width) {
        // A column index past the end is ignored instead of throwing.
        if (column < table.getColumnCount())
            table.getColumnModel().getColumn(column).setPreferredWidth(width);
    }

    /**
     * Sizes the column to its widest header or cell plus padding.
     */
    public static void sizeColumn(JTable table, int column, int padding) {
        if (column < table.getColumnCount())
            setColumnWidth(table, column, preferredColumnWidth(table, column) + padding);
    }

    /**
     * Sizes the column to its header or the sample text, whichever is wider, plus padding; a
     * fixed column keeps that width.
     */
    public static void sizeColumn(JTable table, int column, int padding, String sample, boolean fixed) {
        if (column >= table.getColumnCount())
            return;
        // Only the sample text is measured, not the cells, so the cost does not grow with the row
        // count.
        int width = Math.max(headerWidth(table, column), table.getFontMetrics(table.getFont()).stringWidth(sample)) + padding;
        TableColumn tc = table.getColumnModel().getColumn(column);
        tc.setPreferredWidth(width);
        // With min and max equal to the width, neither the user nor auto-resize can change it.
        if (fixed) {
            tc.setMinWidth(width);
            tc.setMaxWidth(width);
        }
    }

    public static void sizeColumns(JTable table, int[] columns, int padding) {
        for (int i = 0; i < columns.length; i++)
            sizeColumn(table, columns[i], padding);
    }

    /**
     * Gives the column whatever width the other columns leave.
     */
    public static void fillColumn(JTable table, int column) {
        if (column >= table.getColumnCount())
            return;
        // Inside a scroll pane the viewport's width counts, not the table's own width, which can
        // be wider.
        int rest = availableWidth(table);
        for (int i = 0; i < table.getColumnCount(); i++)
            if (i != column)
                rest -= table.getColumnModel().getColumn(i).getPreferredWidth();
        // Never below 15 pixels. Example: with 400 available and the others using 420, this column
        // gets 15.
        table.getColumnModel().getColumn(column).setPreferredWidth(Math.max(rest, 15));
    }

    /**
     * Shares the width the other columns leave between the given columns by weight.
     */
    public static void distributeWidths(JTable table, int[] columns, float[] weights) {
        int rest = availableWidth(table);
        for (int i = 0; i < table.getColumnCount(); i++) {
            boolean listed = false;
            for (int j = 0; j < columns.length; j++)
                listed |= columns[j] == i;
            if (!listed)
                rest -= table.getColumnModel().getColumn(i).getPreferredWidth();
        }
        // Weights are fractions of the rest and are not normalised. Example: 400 left with weights
        // 0.5 and 0.25 gives 200 and 100, and 100 stays unused. weights must be at least as long
        // as columns.
        for (int j = 0; j < columns.length; j++)
            setColumnWidth(table, columns[j], Math.max((int) (rest * weights[j]), 15));
    }

    /**
     * The widest of the header and the cells as their renderers would draw them.
     */
    public static int preferredColumnWidth(JTable table, int column) {
        int width = headerWidth(table, column);
        // Every row is rendered, so the cost grows with the row count.
        for (int row = 0; row < table.getRowCount(); row++) {
            Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
            // Intercell spacing is added to each cell's width, as the table adds it when laying
            // out.
            width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
        }
        return width;
    }

    /**
     * Plain look without grid lines; a table that fills its scroll pane also paints the space
     * below its rows.
     */
    public static void configureTable(JTable table, boolean fillViewport) {
        table.setShowGrid(false);
        // No grid and zero spacing, so cell backgrounds meet with no gaps.
        table.setIntercellSpacing(new java.awt.Dimension(0, 0));
        table.setFillsViewportHeight(fillViewport);
    }

    public static void configureTable(JTable table) {
        configureTable(table, false);
    }

    /**
     * Cell edits are committed when the table loses focus, and typing goes to the editor.
     */
    public static void prepareEditing(JTable table) {
        // JTable reads this client property. Without it, an edit in progress stays open when focus
        // moves elsewhere.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // A keystroke starts editing and moves focus into the editor component.
        table.setSurrendersFocusOnKeystroke(true);
    }

    /**
     * With fillWidth the columns always fill the table's width, otherwise they keep their
     * widths and the table scrolls sideways.
     */
    public static void setFillWidth(JTable table, boolean fillWidth) {
        // In SUBSEQUENT_COLUMNS mode, dragging a border resizes only the columns to its right.
        table.setAutoResizeMode(fillWidth ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
    }

    /**
     * Commits the cell being edited in any table in the container.
     */
    public static void stopEditing(Container container) {
        // stopCellEditing can refuse an invalid value, and that edit then stays open. Child
        // containers are searched as well, including nested tables.
        if (container instanceof JTable && ((JTable) container).isEditing())
            ((JTable) container).getCellEditor().stopCellEditing();
        for (int i = 0; i < container.getComponentCount(); i++)
            if (container.getComponent(i) instanceof Container)
                stopEditing((Container) container.getComponent(i));
    }

    private static int headerWidth(JTable table, int column) {
        TableColumn tc = table.getColumnModel().getColumn(column);
        TableCellRenderer renderer = tc.getHeaderRenderer();
        // The column's own header renderer comes first, then the header's default. With neither,
        // the width is 0.
        if (renderer == null && table.getTableHeader() != null)
            renderer = table.getTableHeader().getDefaultRenderer();
        if (renderer == null)
            return 0;
        // Row -1 asks the renderer for the header cell.
        return renderer.getTableCellRendererComponent(table, tc.getHeaderValue(), false, false, -1, column).getPreferredSize().width;
    }

    private static int availableWidth(JTable table) {
        if (table.getParent() instanceof JViewport)
            return table.getParent().getWidth();
        return table.getWidth();
    }
}
