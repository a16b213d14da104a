/*
 * Menu action labelled "Expand All" that expands each stored path and every non-leaf node under
 * it, depth first. isApplicable lets a caller check beforehand whether any path can expand.
 */
package com.xk72.charles.gui.lib.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Expands the given paths and everything below them.
 */
public class ExpandPathAction extends AbstractAction {

    private JTree tree;
    private TreePath[] paths;

    public ExpandPathAction(JTree tree, TreePath[] paths) {
        super("Expand All");
        this.tree = tree;
        this.paths = paths;
    }

    /**
     * True when one of the paths has children.
     */
    public static boolean isApplicable(JTree tree, TreePath[] paths) {
        // Stops at the first non-leaf path; an empty array gives false.
        for (int i = 0; i < paths.length; i++)
            if (!tree.getModel().isLeaf(paths[i].getLastPathComponent()))
                return true;
        return false;
    }

    public void actionPerformed(ActionEvent event) {
        for (int i = 0; i < paths.length; i++)
            expand(paths[i]);
    }

    private void expand(TreePath path) {
        TreeModel model = tree.getModel();
        Object node = path.getLastPathComponent();
        if (model.isLeaf(node))
            return;
        // The path is expanded before its children are visited, and leaf nodes return without
        // expanding.
        tree.expandPath(path);
        for (int i = 0; i < model.getChildCount(node); i++)
            expand(path.pathByAddingChild(model.getChild(node, i)));
    }
}
