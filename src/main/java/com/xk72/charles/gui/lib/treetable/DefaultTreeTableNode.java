package com.xk72.charles.gui.lib.treetable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree-table node with a name (shown in the tree) and a value.
 */
public class DefaultTreeTableNode extends DefaultMutableTreeNode {

    private Object value;

    /**
     * The value stays null until setValue is called.
     */
    public DefaultTreeTableNode(String name) {
        super(name);
    }

    public DefaultTreeTableNode(String name, Object value) {
        super(name);
        this.value = value;
    }

    /**
     * Empty means no children, whatever the value is.
     */
    public boolean isEmpty() {
        return getChildCount() == 0;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
