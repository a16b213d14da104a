/*
 * Menu action labelled "Collapse All" that calls collapsePath on the tree for each stored path in
 * array order; nodes below those paths are not visited.
 */
package com.xk72.charles.gui.lib.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Collapses the given paths.
 */
public class CollapsePathAction extends AbstractAction {

    private JTree tree;
    private TreePath[] paths;

    public CollapsePathAction(JTree tree, TreePath[] paths) {
        super("Collapse All");
        this.tree = tree;
        this.paths = paths;
    }

    public void actionPerformed(ActionEvent event) {
        for (int i = 0; i < paths.length; i++)
            tree.collapsePath(paths[i]);
    }
}
