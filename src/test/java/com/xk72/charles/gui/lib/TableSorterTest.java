/*
 * Checks TableSorter over a small model with one footer row. Sorting reorders the data rows,
 * column -1 reads through to the model row's id, and a data change rebuilds the mapping.
 */
package com.xk72.charles.gui.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.table.AbstractTableModel;

import org.junit.jupiter.api.Test;

class TableSorterTest {

    /** Rows "b"(2), "c"(10), "a"(1), then one footer row "Total"; column -1 gives the row's id. */
    static class Model extends AbstractTableModel implements FooterTableModel {
        Object[][] rows = {{"b", 2}, {"c", 10}, {"a", 1}, {"Total", 13}};

        public int getRowCount() { return rows.length; }
        public int getColumnCount() { return 2; }
        public int getFooterRows() { return 1; }
        public Object getValueAt(int row, int column) { return column == -1 ? "row" + row : rows[row][column]; }
    }

    @Test
    void sortsByColumnMapsRowsBackAndKeepsFootersLast() {
        Model model = new Model();
        TableSorter sorter = new TableSorter(model);

        // Ascending by column 1 compares the Integers as numbers: 1, 2, 10 gives a, b, c. Text
        // order would put 10 before 2 and leave c at row 1.
        sorter.sortByColumn(1, true);
        assertEquals("a", sorter.getValueAt(0, 0));
        // Column -1 passes through to the model, showing that sorted row 0 is model row 2.
        assertEquals("row2", sorter.getValueAt(0, -1));
        assertEquals("c", sorter.getValueAt(2, 0));
        assertEquals("Total", sorter.getValueAt(3, 0));

        // Descending by column 0 puts c first, and c is model row 1.
        sorter.sortByColumn(0, false);
        assertEquals("c", sorter.getValueAt(0, 0));
        assertEquals("row1", sorter.getValueAt(0, -1));
        assertEquals("Total", sorter.getValueAt(3, 0));

        // Replacing the data with a shorter array and firing a change shrinks the sorter to 2
        // rows. Sorted row 0 then maps to the new model row 0.
        model.rows = new Object[][]{{"z", 5}, {"Total", 5}};
        model.fireTableDataChanged();
        assertEquals(2, sorter.getRowCount());
        assertEquals("row0", sorter.getValueAt(0, -1));
    }
}
