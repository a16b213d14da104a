package com.xk72.charles.gui.session.trees;

final class SessionRootTreeNode extends ReorderableMutableTreeNode {
  final SessionStructureTreeBuilder this$0;

  SessionRootTreeNode(SessionStructureTreeBuilder builder, Object userObject) {
    super(userObject);
    this.this$0 = builder;
  }

  // Always reported as a non-leaf node

  public final boolean isLeaf() {
    return false;
  }
}
