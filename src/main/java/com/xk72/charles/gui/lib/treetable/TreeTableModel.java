/*
 * Child methods need TreeNode parents and values need DefaultTreeTableNodes; column names come
 * from addColumn in call order.
 */
package com.xk72.charles.gui.lib.treetable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Tree-table model over DefaultTreeTableNodes: the first column is the tree of names, the second
 * the nodes' values.
 */
public class TreeTableModel extends TreeTableModelBase {

    private List columns = new ArrayList();

    public TreeTableModel(DefaultTreeTableNode root) {
        super(root);
    }

    public void addColumn(String name) {
        columns.add(name);
    }

    public Object getChild(Object parent, int index) {
        return ((TreeNode) parent).getChildAt(index);
    }

    public int getChildCount(Object parent) {
        return ((TreeNode) parent).getChildCount();
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getColumnName(int column) {
        return (String) columns.get(column);
    }

    public Class getColumnClass(int column) {
        // Column 0 reports TreeTableNode.class, which JTreeTable uses to pick its tree renderer
        // for that column.
        return column == 0 ? TreeTableNode.class : Object.class;
    }

    public Object getValueAt(Object node, int column) {
        // Column 0 returns the node itself for the tree to draw; every other column returns the
        // same node value.
        return column == 0 ? node : ((DefaultTreeTableNode) node).getValue();
    }
}
