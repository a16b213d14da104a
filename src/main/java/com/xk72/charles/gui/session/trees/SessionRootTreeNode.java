/*
 * Root node of the structure tree that carries the builder that created it along with the user
 * object it is given.
 */
package com.xk72.charles.gui.session.trees;

final class SessionRootTreeNode extends ReorderableMutableTreeNode {
  final SessionStructureTreeBuilder builder;

  SessionRootTreeNode(SessionStructureTreeBuilder builder, Object userObject) {
    super(userObject);
    this.builder = builder;
  }

  // Always reported as a non-leaf node

  public final boolean isLeaf() {
    return false;
  }
}
