package com.xk72.charles.gui.lib.treetable;

import javax.swing.tree.TreeModel;

/**
 * Tree model whose nodes also have column values, shown by a JTreeTable. A column whose class is
 * TreeTableNode shows the tree itself.
 */
public interface TreeTableNode extends TreeModel {

    int getColumnCount();

    String getColumnName(int column);

    /**
     * Return TreeTableNode.class for the column that should show the tree.
     */
    Class getColumnClass(int column);

    /**
     * node is a node from this model, not a row index.
     */
    Object getValueAt(Object node, int column);

    boolean isCellEditable(Object node, int column);

    void setValueAt(Object value, Object node, int column);
}
