/*
 * Shows the breakpoint tree with one node selectable at a time, drawn by
 * BreakpointsTreeCellRenderer.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.navigator.TreeNavigatorModel;
import com.xk72.charles.gui.navigator.TreeNavigator;

import javax.swing.tree.TreeSelectionModel;

final class BreakpointsTreeView extends TreeNavigator {
	public BreakpointsTreeView(TreeNavigatorModel transactionTreeModel) {
		super(transactionTreeModel);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new BreakpointsTreeCellRenderer());
	}
}
