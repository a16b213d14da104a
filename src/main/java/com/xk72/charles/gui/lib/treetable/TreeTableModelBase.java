/*
 * Supplies the TreeModel side of a TreeTableNode: the root given at construction, leaf and index
 * lookups built on the subclass's getChild and getChildCount, listener registration and read-only
 * cell defaults.
 */
package com.xk72.charles.gui.lib.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base for tree-table models: the subclass gives the children and columns. Cells are read-only
 * unless the subclass says otherwise.
 */
public abstract class TreeTableModelBase implements TreeTableNode {

    protected Object root;
    protected EventListenerList listenerList = new EventListenerList();

    public TreeTableModelBase(Object root) {
        this.root = root;
    }

    public Object getRoot() {
        return root;
    }

    public boolean isLeaf(Object node) {
        // Any node with zero children is a leaf, whatever its type.
        return getChildCount(node) == 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
        // Linear scan using equals; -1 when the child is not found.
        for (int i = 0; i < getChildCount(parent); i++)
            if (getChild(parent, i).equals(child))
                return i;
        return -1;
    }

    /**
     * Edits made through the tree are ignored.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    /**
     * Object.class here means no column draws the tree unless a subclass overrides this.
     */
    public Class getColumnClass(int column) {
        return Object.class;
    }

    public boolean isCellEditable(Object node, int column) {
        return false;
    }

    public void setValueAt(Object value, Object node, int column) {
    }
}
