/*
 * Walks the tree model depth first from the root, expanding or collapsing each non-leaf node whose
 * depth below the root is at most the given depth.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class TreeUtils {

    private TreeUtils() {
    }

    /**
     * Expands (or collapses) the root and the nodes up to depth levels below it.
     */
    public static void expandRows(JTree tree, boolean expand, int depth) {
        Object root = tree.getModel().getRoot();
        if (root != null)
            expandRows(tree, new TreePath(root), expand, depth);
    }

    private static void expandRows(JTree tree, TreePath path, boolean expand, int depth) {
        TreeModel model = tree.getModel();
        Object node = path.getLastPathComponent();
        // Depth 0 touches only the root and depth 1 its children too; leaves are never expanded or
        // collapsed.
        if (depth < 0 || model.isLeaf(node))
            return;
        // Children are handled before their parent's path.
        for (int i = 0; i < model.getChildCount(node); i++)
            expandRows(tree, path.pathByAddingChild(model.getChild(node, i)), expand, depth - 1);
        if (expand)
            tree.expandPath(path);
        else
            tree.collapsePath(path);
    }
}
