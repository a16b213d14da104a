/*
 * Holds pending breakpoints as direct children of one root node in a Swing tree model, with a map
 * from each breakpoint to its node for lookup and removal. Adding appends a node and reloads the
 * whole model; removing drops the map entry and detaches the node, which fires a node-removed
 * event. Size and emptiness come from the map, while the first breakpoint comes from tree order.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.navigator.TreeNavigatorModel;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class BreakpointsTreeModel implements TreeNavigatorModel {
	private DefaultTreeModel treeModel;
	private DefaultMutableTreeNode rootNode;
	/**
	 * Weak keys, but each node keeps its breakpoint as user object, so an entry lasts while its
	 * node is in the tree.
	 */
	private Map nodesByBreakpoint = new WeakHashMap();

	public BreakpointsTreeModel() {
		rootNode = new BreakpointsRootNode(this, this);
		rootNode.setAllowsChildren(true);
		treeModel = new DefaultTreeModel(rootNode);
	}

	public final TreeModel getTreeModel() {
		return treeModel;
	}

	/**
	 * Builds the root-to-node path, or returns null for a breakpoint that isn't registered.
	 */
	private TreePath findPath(PendingBreakpoint breakpoint) {
		DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) nodesByBreakpoint.get(breakpoint);
		if (childNode != null) {
			TreeNode[] nodes = childNode.getPath();
			return new TreePath(nodes);
		}
		return null;
	}

	/**
	 * Adding an equal breakpoint again appends a second node and leaves the map pointing at the
	 * newer one.
	 */
	public final void addBreakpoint(PendingBreakpoint breakpoint) {
		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(breakpoint);
		rootNode.add(childNode);
		nodesByBreakpoint.put(breakpoint, childNode);
		// Signals a structure change from the root so the view redraws every child.
		treeModel.reload();
	}

	public final void removeBreakpoint(PendingBreakpoint breakpoint) {
		DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) nodesByBreakpoint.remove(breakpoint);
		if (childNode != null) {
			treeModel.removeNodeFromParent(childNode);
		}
	}

	public final boolean isEmpty() {
		return nodesByBreakpoint.isEmpty();
	}

	public final int size() {
		return nodesByBreakpoint.size();
	}

	/**
	 * Returns the oldest added node still present, or null when the root has no children.
	 */
	public final PendingBreakpoint getFirstBreakpoint() {
		if (rootNode.getChildCount() > 0) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) rootNode.getChildAt(0);
			return (PendingBreakpoint) childNode.getUserObject();
		}
		return null;
	}

	/**
	 * The value must be a PendingBreakpoint; yields null when it has no node.
	 */
	public final TreePath getPathFor(Object value) {
		PendingBreakpoint breakpoint = (PendingBreakpoint) value;
		DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) nodesByBreakpoint.get(breakpoint);
		if (childNode != null) {
			TreeNode[] nodes = childNode.getPath();
			return new TreePath(nodes);
		}
		return null;
	}
}
