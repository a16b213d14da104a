/*
 * Drives AddRemoveTableHelper through its own Add and Remove buttons and its table header, over a
 * one-column model of host names. The assertions read the list passed to the model, so adding,
 * removing and sorting are all observed as in-place changes to that list.
 */
package com.xk72.charles.gui.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class AddRemoveTableHelperTest {

    /**
     * Minimal rows model: one editable column whose cell is the row's string. Add gets new.host as
     * its new row.
     */
    static class Hosts extends AbstractRowsTableModel<String> {
        Hosts(List<String> rows) { super(rows); }
        public String newRow() { return "new.host"; }
        public int getColumnCount() { return 1; }
        public Object getValueAt(int row, int column) { return rows.get(row); }
        public boolean isCellEditable(int row, int column) { return true; }
    }

    static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText()))
                return (JButton) child;
            if (child instanceof Container && button((Container) child, text) != null)
                return button((Container) child, text);
        }
        return null;
    }

    @Test
    void addsAtTheInsertIndexRemovesTheSelectionAndSortsByHeader() {
        List<String> rows = new ArrayList<>(Arrays.asList("b.com", "c.com", "a.com"));
        AddRemoveTableHelper helper = new AddRemoveTableHelper(new RowModel(new Hosts(rows)));
        JTable table = helper.getTable();
        JButton add = button(helper.getPanel(), "Add");
        JButton remove = button(helper.getPanel(), "Remove");

        // With no row selected, Add inserts at index 0 and opens that row's editor straight away.
        add.doClick();
        assertEquals(Arrays.asList("new.host", "b.com", "c.com", "a.com"), rows);
        assertTrue(table.isEditing());
        assertEquals(0, table.getEditingRow());
        // Ends the edit before another row is selected.
        table.getCellEditor().stopCellEditing();

        // Row 1 is now b.com. Selecting it enables Remove, which deletes just that row.
        table.setRowSelectionInterval(1, 1);
        assertTrue(remove.isEnabled());
        remove.doClick();
        assertEquals(Arrays.asList("new.host", "c.com", "a.com"), rows);

        // Disabling the helper disables Add; it is re-enabled before the sort below.
        helper.setEnabled(false);
        assertFalse(add.isEnabled());
        helper.setEnabled(true);

        // One click at 5,5 on the header hits its only column and sorts ascending. The new order
        // is written back to the list: a.com, c.com, new.host.
        table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        assertEquals(Arrays.asList("a.com", "c.com", "new.host"), rows);
    }
}
