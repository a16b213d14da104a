/*
 * Tree node that can re-sort its own children in place with any comparator.
 */
package com.xk72.charles.gui.session.trees;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

class ReorderableMutableTreeNode extends DefaultMutableTreeNode {

  public ReorderableMutableTreeNode() {
    super();
  }

  public ReorderableMutableTreeNode(Object userObject) {
    super(userObject);
  }

  public void reorder (Comparator comparator) {
    // The children vector stays null until a child is added. The sort fires no tree model event.
    if (children != null) {
      Collections.sort(children, comparator);
    }
  }
}
