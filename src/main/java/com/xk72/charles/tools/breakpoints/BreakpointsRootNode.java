/*
 * Tree root that keeps its BreakpointsTreeModel and reports itself as a non-leaf, so an empty root
 * still renders as a branch.
 */
package com.xk72.charles.tools.breakpoints;

import javax.swing.tree.DefaultMutableTreeNode;

final class BreakpointsRootNode extends DefaultMutableTreeNode {

    final BreakpointsTreeModel treeModel;

    BreakpointsRootNode(BreakpointsTreeModel treeModel, Object userObject) {
        super(userObject);
        this.treeModel = treeModel;
    }

    public final boolean isLeaf() {
        return false;
    }
}
