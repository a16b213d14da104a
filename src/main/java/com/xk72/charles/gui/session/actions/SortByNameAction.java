/*
 * Sorts one node's children alphabetically by handing the tree builder a case-insensitive name
 * comparator.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.lib.Icons;
import com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;
import java.util.Comparator;

import javax.swing.AbstractAction;

public class SortByNameAction extends AbstractAction {
	private ModelNode node;
	private SessionStructureTreeBuilder builder;

	public SortByNameAction(ModelNode node, SessionStructureTreeBuilder builder) {
		super("Sort By Name", Icons.getIcon("Sort", "menu"));
		this.node = node;
		this.builder = builder;
	}

	public void actionPerformed(ActionEvent event) {
		// A new comparator is made on each firing, and the builder applies it to the children of
		// the node given at construction.
		Comparator comp = new NameComparator();
		builder.sortChildren(node, comp);
	}
}
