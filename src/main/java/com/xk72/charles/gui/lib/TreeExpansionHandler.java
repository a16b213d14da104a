/*
 * When registered on a JTree, each expansion of a node with exactly one child expands that child
 * too. expandPath fires treeExpanded again, so the chain continues down single-child paths.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Expands all paths that have one child
 */
public final class TreeExpansionHandler implements TreeExpansionListener {
    @Override
    public final void treeExpanded(TreeExpansionEvent event) {
        TreePath path = event.getPath();
        Object node = path.getLastPathComponent();
        JTree tree = (JTree) event.getSource();
        TreeModel model = tree.getModel();
        // Zero or several children stop the chain.
        if (model.getChildCount(node) == 1) {
            TreePath deeperPath = path.pathByAddingChild(model.getChild(node, 0));
            tree.expandPath(deeperPath);
        }
    }

    @Override
    public final void treeCollapsed(TreeExpansionEvent event) {
    }
}
