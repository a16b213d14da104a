/*
 * Keeps an index array that maps each displayed row to a model row, and rebuilds it through sort()
 * whenever the wrapped model fires a change or a header click picks a column. Every cell read and
 * write goes through that array, while column metadata passes straight through. Values of the
 * chosen column are compared with compareValues, and a FooterTableModel's trailing footer rows
 * stay in place.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Sorted view of a table model. Rows are mapped to the model's rows, for column -1 too, and the
 * footer rows of a FooterTableModel stay last.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private TableModel model;
    /**
     * rows[i] is the model row shown at view row i; the order is the identity while sortColumn is
     * -1.
     */
    private Integer[] rows = new Integer[0];
    private int sortColumn = -1;
    private boolean ascending = true;

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        sort();
    }

    /**
     * A click on a column header sorts by that column; a second click reverses the order.
     */
    public void addMouseListenerToHeaderInTable(final JTable table) {
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                int column = table.convertColumnIndexToModel(table.columnAtPoint(event.getPoint()));
                // A different column starts ascending and the current column flips direction, so
                // clicking an ascending column 2 again makes it descending.
                if (column != -1)
                    sortByColumn(column, column != sortColumn || !ascending);
            }
        });
    }

    void sortByColumn(int column, boolean ascending) {
        this.sortColumn = column;
        this.ascending = ascending;
        sort();
        fireTableDataChanged();
    }

    private void sort() {
        int count = model.getRowCount();
        // The footer count is capped at the row count, so a model with 3 rows that reports 5
        // footers sorts nothing instead of getting a negative range.
        int footers = model instanceof FooterTableModel ? Math.min(((FooterTableModel) model).getFooterRows(), count) : 0;
        rows = new Integer[count];
        for (int i = 0; i < count; i++)
            rows[i] = i;
        if (sortColumn != -1 && sortColumn < model.getColumnCount())
            Arrays.sort(rows, 0, count - footers, (a, b) -> {
                int c = compareValues(model.getValueAt(a, sortColumn), model.getValueAt(b, sortColumn));
                // Negating the result also moves nulls to the end in descending order.
                return ascending ? c : -c;
            });
    }

    /**
     * Nulls first, numbers by value, comparable values of one class naturally, others by text.
     */
    static int compareValues(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass() == b.getClass())
            return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }

    public void tableChanged(TableModelEvent event) {
        sort();
        if (event.getFirstRow() == TableModelEvent.HEADER_ROW)
            fireTableStructureChanged();
        else
            fireTableDataChanged();
    }

    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(rows[row], column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(rows[row], column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, rows[row], column);
    }
}
