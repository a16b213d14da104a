/*
 * Runnable that, when run, tells the structure tree model that the captured node has changed, so
 * views redraw it.
 */
package com.xk72.charles.gui.session.trees;

final class NodeChangedTask implements Runnable {
  // close over these
  private SessionStructureTreeBuilder$MyTreeNode node;
  private SessionStructureTreeBuilder owner;

  NodeChangedTask(SessionStructureTreeBuilder owner, SessionStructureTreeBuilder$MyTreeNode node) {
    this.node = node;
  }

  public final void run() {
    node.nodeChanged();
  }
}
