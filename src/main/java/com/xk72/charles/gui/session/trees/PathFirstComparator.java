/*
 * Compares tree nodes by their user objects, so that among siblings every Path sorts ahead of
 * every Transaction.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;

import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

// orders paths first, based on a delegate compare

final class PathFirstComparator implements Comparator {
  /**
   * Decides every pair that the Path and Transaction rule leaves open.
   */
  private Comparator delegate;

  public PathFirstComparator(Comparator delegate) {
    this.delegate = delegate;
  }

  private int compareNodes(DefaultMutableTreeNode leftNode, DefaultMutableTreeNode rightNode) {
    Object left = leftNode.getUserObject();
    Object right = rightNode.getUserObject();
    // For example, a Path "images" against a Transaction "index.html" gives -1 whatever the
    // delegate would say. Pairs of the same kind, or involving other node types, go to the
    // delegate, and their user objects must be ModelNodes.
    if (left instanceof Path && (right instanceof Transaction)) return -1;
    else if (left instanceof Transaction && (right instanceof Path)) return 1;
    else {
      return delegate.compare((ModelNode) left, (ModelNode) right);
    }
  }

  public final int compare(Object o1, Object o2) {
    // Both arguments must be DefaultMutableTreeNode, or the cast throws.
    return compareNodes((DefaultMutableTreeNode) o1, (DefaultMutableTreeNode) o2);
  }
}
