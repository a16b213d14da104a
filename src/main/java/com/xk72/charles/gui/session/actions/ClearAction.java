/*
 * Removes every node it was given from the model when fired; the single-node constructor wraps its
 * node in a one-element array.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.lib.Icons;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ClearAction extends AbstractAction {
	private ModelNode[] nodes;

	public ClearAction(ModelNode[] nodes) {
		super("Clear", Icons.getIcon("Clear", "menu"));
		this.nodes = nodes;
	}

	public ClearAction(ModelNode node) {
		this(new ModelNode[]{node});
	}

	public void actionPerformed(ActionEvent event) {
		// Each node's own remove() is called in array order, and the array is the same one passed
		// to the constructor.
		for (int n = 0; n < nodes.length; n++) {
			nodes[n].remove();
		}
	}
}
