/*
 * For each chosen node, removes that node's siblings, but keeps any node that is chosen itself or
 * is an ancestor of a chosen node.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.lib.Icons;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;

public class ClearOthersAction extends AbstractAction {
	private ModelNode[] nodes;

	public ClearOthersAction(ModelNode[] nodes) {
		super("Clear Others", Icons.getIcon("ClearOthers", "menu"));
		this.nodes = nodes;
	}

	public ClearOthersAction(ModelNode node) {
		this(new ModelNode[]{node});
	}

	public void actionPerformed(ActionEvent event) {
		for (int n = 0; n < nodes.length; n++) {
			// The parent's children are copied first, so siblings can be removed while walking the
			// copy.
			List siblings = new ArrayList(nodes[n].getParent().getChildren());
			Iterator walk = siblings.iterator();
			l:
			while (walk.hasNext()) {
				ModelNode sibling = (ModelNode) walk.next();
				// Walking up from every chosen node keeps ancestors too. With chosen nodes a and
				// a/b, handling a keeps a, because b's parent chain reaches it.
				for (int i = 0; i < nodes.length; i++) {
					ModelNode node = nodes[i];
					while (node != null) {
						if (sibling == node) {
							continue l;
						}
						node = node.getParent();
					}
				}
				// Reached only when no chosen node, and none of their ancestors, matched this
				// sibling.
				sibling.remove();
			}
		}
	}
}
