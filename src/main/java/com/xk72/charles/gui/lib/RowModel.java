/*
 * Passes each data and row call on to the wrapped model and re-fires that model's events with
 * itself as the source, so listeners on the table receive them. sortByColumn orders row indices by
 * one column's values, then writes the rows back in that order into the wrapped model's own list,
 * and reports that all data changed.
 */
package com.xk72.charles.gui.lib;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Passes a row model through to a table and sorts its rows by a column on request. Sorting
 * reorders the row list itself, so row indices stay the same on both sides.
 */
public class RowModel extends AbstractTableModel implements RowTableModel, TableModelListener {

    private RowTableModel model;
    /**
     * -1 means no column has been sorted yet, so the first sort of any column is ascending.
     */
    private int sortColumn = -1;
    private boolean ascending;

    public RowModel(RowTableModel model) {
        this.model = model;
        model.addTableModelListener(this);
    }

    /**
     * Sorts ascending, or descending when the same column is sorted twice in a row.
     */
    final void sortByColumn(int column) {
        // Example: sorting column 2 twice gives ascending, then descending; switching to column 3
        // gives ascending again.
        ascending = column != sortColumn || !ascending;
        sortColumn = column;
        List rows = model.getRows();
        // Indices are sorted instead of rows, so getValueAt reads each value at its original
        // position while the list is unchanged. Arrays.sort on objects is stable, so equal values
        // keep their order.
        Integer[] order = new Integer[rows.size()];
        for (int i = 0; i < order.length; i++)
            order[i] = i;
        java.util.Arrays.sort(order, (a, b) -> {
            int c = TableSorter.compareValues(model.getValueAt(a, column), model.getValueAt(b, column));
            return ascending ? c : -c;
        });
        List sorted = new ArrayList(rows.size());
        for (int i = 0; i < order.length; i++)
            sorted.add(rows.get(order[i]));
        // The same list object is cleared and refilled from the copy taken above, so no row is
        // lost while reordering.
        rows.clear();
        rows.addAll(sorted);
        // Any row may have moved, so all data is reported as changed.
        fireTableDataChanged();
    }

    public void tableChanged(TableModelEvent event) {
        // Keeps the event's row range, column and type, but names this model as the source.
        fireTableChanged(new TableModelEvent(this, event.getFirstRow(), event.getLastRow(), event.getColumn(), event.getType()));
    }

    public int getRowCount() {
        return model.getRowCount();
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
        return model.isCellEditable(row, column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(row, column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, row, column);
    }

    public void removeRows(int[] rows) {
        model.removeRows(rows);
    }

    public Object newRow() {
        return model.newRow();
    }

    public int addRow(Object row) {
        return model.addRow(row);
    }

    public Object getRowAt(int index) {
        return model.getRowAt(index);
    }

    public void setRowAt(int index, Object row) {
        model.setRowAt(index, row);
    }

    public int[] moveRows(int[] rows, int delta) {
        return model.moveRows(rows, delta);
    }

    public List getRows() {
        return model.getRows();
    }
}
