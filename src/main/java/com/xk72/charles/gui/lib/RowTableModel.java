/*
 * Extends TableModel with row-level operations: creating a row, then adding, fetching, replacing,
 * removing, moving and listing rows by index.
 */
package com.xk72.charles.gui.lib;

import java.util.List;

import javax.swing.table.TableModel;

public interface RowTableModel extends TableModel
{

    public abstract void removeRows(int rows[]);

    public abstract Object newRow();

    public abstract int addRow(Object row);

    public abstract Object getRowAt(int index);

    public abstract void setRowAt(int index, Object row);

    public abstract int[] moveRows(int rows[], int delta);

    public abstract List getRows();
}
