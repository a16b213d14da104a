package com.xk72.charles.gui.lib;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import com.xk72.charles.gui.lib.treetable.JTreeTable;

/**
 * Expands or collapses a tree-table row when it is clicked the given number of times. Clicks left
 * of the node, on its expand handle, are left to the tree-table.
 */
public class ClickListener extends MouseAdapter {

    private int clickCount;

    public ClickListener(int clickCount) {
        this.clickCount = clickCount;
    }

    public void mouseClicked(MouseEvent event) {
        // With a count of 2, single clicks never toggle.
        if (event.getClickCount() != clickCount || !(event.getSource() instanceof JTreeTable))
            return;
        JTreeTable table = (JTreeTable) event.getSource();
        int row = table.rowAtPoint(event.getPoint());
        int column = table.columnAtPoint(event.getPoint());
        JTree tree = table.getTree();
        TreePath path = tree.getPathForRow(row);
        // Path is null for a click below the last row.
        if (path == null || column == -1)
            return;
        Rectangle bounds = tree.getPathBounds(path);
        // Applies only in the tree's model column, even after columns are reordered. A cell at x 0
        // with the node at x 36 skips a click at x 20.
        if (table.convertColumnIndexToModel(column) == 0 && event.getX() - table.getCellRect(row, column, true).x < bounds.x)
            return;
        if (tree.isExpanded(path))
            tree.collapsePath(path);
        else
            tree.expandPath(path);
    }
}
