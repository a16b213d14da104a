/*
 * Builds a small tree of DefaultTreeTableNode values and checks that JTreeTable's rows track the
 * tree's expanded rows. Column 0 gives the node itself and column 1 its value.
 */
package com.xk72.charles.gui.lib.treetable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class JTreeTableTest {

    @Test
    void rowsFollowTheTreeExpansionAndShowEachNodesValues() {
        DefaultTreeTableNode root = new DefaultTreeTableNode("Root");
        DefaultTreeTableNode fonts = new DefaultTreeTableNode("Fonts", "2 KB");
        fonts.add(new DefaultTreeTableNode("Name", "Arial"));
        root.add(new DefaultTreeTableNode("Version", "9"));
        root.add(fonts);
        TreeTableModel model = new TreeTableModel(root);
        model.addColumn("Name");
        model.addColumn("Value");

        JTreeTable table = new JTreeTable(model);
        // The root is shown expanded with Version and Fonts under it and Fonts still collapsed,
        // giving 3 rows.
        assertEquals(3, table.getRowCount());
        assertSame(fonts, table.getValueAt(2, 0));
        assertEquals("2 KB", table.getValueAt(2, 1));

        table.setRowSelectionInterval(2, 2);
        // Expanding Fonts adds its Name child as row 3 and leaves the selection on row 2.
        table.getTree().expandRow(2);
        assertEquals(4, table.getRowCount());
        assertEquals("Arial", table.getValueAt(3, 1));
        assertEquals(2, table.getSelectedRow());
        // Collapsing the root hides every row below it, leaving 1.
        table.getTree().collapseRow(0);
        assertEquals(1, table.getRowCount());
    }
}
