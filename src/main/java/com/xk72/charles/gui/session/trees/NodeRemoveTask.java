/*
 * Runnable that, when run, removes the given model node from the captured tree node's direct
 * children and from the builder's node map.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

final class NodeRemoveTask implements Runnable {
  // close over these
  private SessionStructureTreeBuilder$MyTreeNode node;
  private ModelNode modelNode;
  private SessionStructureTreeBuilder owner;

  NodeRemoveTask(SessionStructureTreeBuilder owner, SessionStructureTreeBuilder$MyTreeNode node, ModelNode modelNode) {
    this.node = node;
    this.modelNode = modelNode;
  }

  public final void run() {
    node.removeNode(modelNode);
  }
}
