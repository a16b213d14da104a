/*
 * A JTree subclass renders the tree column and holds the expansion state, and the Rows model takes
 * its row count and cells from the tree's visible rows, so expanding or collapsing changes the
 * table's rows. Expansion events refire the table data and restore the selection, and each table
 * selection change is copied into the tree.
 */
package com.xk72.charles.gui.lib.treetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Table whose rows are the visible nodes of a tree: the column of class TreeTableNode draws the
 * tree, the other columns the model's values for each node. A press left of a node, on its
 * handle, expands or collapses it; the tree's selection follows the table's.
 */
public class JTreeTable extends JTable {

    private TreeRenderer tree;
    private TreeTableNode treeTableModel;

    public JTreeTable(TreeTableNode model) {
        treeTableModel = model;
        tree = new TreeRenderer(model);
        // Tree rows must match table rows in height, or the paint offset in TreeRenderer lands on
        // the wrong node.
        tree.setRowHeight(getRowHeight());
        setModel(new Rows());
        setDefaultRenderer(TreeTableNode.class, tree);
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                rowsChanged();
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                rowsChanged();
            }
        });
        // The tree's selection mirrors the table's, and rowsChanged reads it back after rows
        // shift.
        getSelectionModel().addListSelectionListener(e -> tree.setSelectionRows(getSelectedRows()));
    }

    public JTree getTree() {
        return tree;
    }

    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        // The null check covers calls made while JTable's own constructor runs, before tree is
        // assigned.
        if (tree != null)
            tree.setRowHeight(rowHeight);
    }

    protected void processMouseEvent(MouseEvent event) {
        if (event.getID() == MouseEvent.MOUSE_PRESSED) {
            int row = rowAtPoint(event.getPoint());
            int column = columnAtPoint(event.getPoint());
            TreePath path = row != -1 ? tree.getPathForRow(row) : null;
            if (path != null && column != -1 && getColumnClass(column) == TreeTableNode.class) {
                Rectangle bounds = tree.getPathBounds(path);
                // Only a press left of the node's bounds toggles: with the node drawn from x 40 in
                // the cell, a press at cell x 30 toggles and one at 50 does not.
                if (bounds != null && event.getX() - getCellRect(row, column, true).x < bounds.x) {
                    if (tree.isExpanded(path))
                        tree.collapsePath(path);
                    else
                        tree.expandPath(path);
                }
            }
        }
        // The event always goes on to JTable, so the press also selects the row.
        super.processMouseEvent(event);
    }

    /**
     * Rows were shown or hidden; the selected nodes stay selected.
     */
    private void rowsChanged() {
        // Paths are saved first because refiring the data clears the table selection, which the
        // listener copies into the tree. Paths now hidden under a collapsed node get row -1 and
        // are dropped.
        TreePath[] selected = tree.getSelectionPaths();
        ((Rows) getModel()).fireTableDataChanged();
        if (selected != null)
            for (int i = 0; i < selected.length; i++) {
                int row = tree.getRowForPath(selected[i]);
                if (row != -1)
                    getSelectionModel().addSelectionInterval(row, row);
            }
    }

    private Object nodeForRow(int row) {
        // row must be below the tree's row count, or getPathForRow returns null.
        return tree.getPathForRow(row).getLastPathComponent();
    }

    /**
     * The tree, painted into each row's cell shifted so that the row's node shows.
     */
    private class TreeRenderer extends JTree implements TableCellRenderer {

        private int visibleRow;

        TreeRenderer(TreeTableNode model) {
            super(model);
        }

        public void setBounds(int x, int y, int width, int height) {
            // Lays the tree out from the top at full table height so that every row exists for
            // painting, not just the cell's slice.
            super.setBounds(x, 0, width, JTreeTable.this.getHeight());
        }

        public void paint(Graphics g) {
            // Shifts the tree up so the wanted row lands in the cell: row 3 at height 16 moves it
            // up 48 pixels.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
            setBackground(selected ? table.getSelectionBackground() : table.getBackground());
            visibleRow = row;
            return this;
        }
    }

    private class Rows extends AbstractTableModel {

        public int getRowCount() {
            return tree.getRowCount();
        }

        public int getColumnCount() {
            return treeTableModel.getColumnCount();
        }

        public String getColumnName(int column) {
            return treeTableModel.getColumnName(column);
        }

        public Class getColumnClass(int column) {
            return treeTableModel.getColumnClass(column);
        }

        public Object getValueAt(int row, int column) {
            return treeTableModel.getValueAt(nodeForRow(row), column);
        }

        public boolean isCellEditable(int row, int column) {
            return treeTableModel.isCellEditable(nodeForRow(row), column);
        }

        public void setValueAt(Object value, int row, int column) {
            treeTableModel.setValueAt(value, nodeForRow(row), column);
        }
    }
}
