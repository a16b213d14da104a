/*
 * A table model backed by a caller-supplied List that it stores and changes directly, so the
 * caller's list and getRows see every change. Each mutating method marks the model dirty and fires
 * the matching table event, so listeners and dirty tracking stay in step with the list. Subclasses
 * provide newRow and the column methods.
 */
package com.xk72.charles.gui.lib;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractRowsTableModel<T> extends AbstractTableModel implements RowTableModel, RowSource {

    protected List<T> rows;
    protected boolean dirty;

    public AbstractRowsTableModel(List<T> rows) {
        this.rows = rows;
    }

    public final int getRowCount() {
        return rows.size();
    }

    public abstract T newRow();

    public final int addRow(Object row) {
        // The object is cast unchecked to T, so a wrong type is only caught when the row is later
        // used as T.
        rows.add((T) row);
        setDirty();
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        return rows.size() - 1;
    }

    public final void removeRows(int[] rowIndices) {
        // Sorts the caller's array in place, then removes from the highest index down, so earlier
        // removals do not shift indices still to be removed. Out-of-range indices are skipped.
        Arrays.sort(rowIndices);
        for (int i = rowIndices.length - 1; i >= 0; i--) {
            int n = rowIndices[i];
            if (n >= 0 && n < rows.size()) {
                rows.remove(n);
                setDirty();
                fireTableRowsDeleted(n, n);
            }
        }
    }

    public final void removeRow(int rowIndex) {
        // No bounds check here: an invalid index throws from the list.
        rows.remove(rowIndex);
        setDirty();
        fireTableRowsDeleted(rowIndex, rowIndex);
    }

    public final List<T> getRows() {
        return rows;
    }

    public final T getRowAt(int rowIndex) {
        return rows.get(rowIndex);
    }

    public void setRowAt(int rowIndex, Object rowData) {
        rows.set(rowIndex, (T) rowData);
        setDirty();
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    /**
     * Moves the given rows by delta and returns the array, sorted and updated with new positions,
     * for reselection. Moving up runs from the lowest index, with the target clamped at 0; moving
     * down runs from the highest, clamped at the last row. When a row cannot move, the loop stops,
     * so the block keeps its spacing. For example, [1,3] with delta -1 gives [0,2], while [0,2]
     * stays [0,2]. The model is marked dirty even when nothing moved.
     */
    public int[] moveRows(int[] rowIndices, int delta) {
        int target;

        Arrays.sort(rowIndices);

        if (delta < 0) {
            for (int i = 0; i < rowIndices.length; i++)
                if ((target = Math.max(rowIndices[i] + delta, 0)) != rowIndices[i]) {
                    rows.add(target, rows.remove(rowIndices[i]));
                    rowIndices[i] = target;
                } else
                    break;
        } else {
            for (int i = rowIndices.length - 1; i >= 0; i--)
                if ((target = Math.min(rowIndices[i] + delta, rows.size() - 1)) != rowIndices[i]) {
                    rows.add(target, rows.remove(rowIndices[i]));
                    rowIndices[i] = target;
                } else
                    break;
        }
        setDirty();
        fireTableDataChanged();

        return rowIndices;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean isDirty) {
        dirty = isDirty;
    }

    public void setDirty() {
        setDirty(true);
    }
}
