/*
 * Mirrors the NodeCache's ordered nodes as a flat Swing tree: a root holding the session, with one
 * child per cached node at the cache's index. The cache calls createEntry, entryRemoved and
 * refreshEntry, and each goes through the DefaultTreeModel so views get insert, remove and change
 * events. The tree node returned by createEntry is the entry the cache keeps and later passes
 * back.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.TreeNavigatorModel;
import com.xk72.charles.gui.session.cache.NodeCache;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class SessionSequenceTreeBuilder extends NodeCache implements TreeNavigatorModel {
  private DefaultTreeModel treeModel;
  private DefaultMutableTreeNode rootNode;

  public SessionSequenceTreeBuilder(Session pSession, NodeSelector pSelector) {
    super(pSession, pSelector);
  }

  protected final void initialize() {
    // Overriding isLeaf keeps the root shown as a folder even before any node arrives.
    this.rootNode = new DefaultMutableTreeNode(getSession()) {
      public final boolean isLeaf() {
        return false;
      }
    };
    this.rootNode.setAllowsChildren(true);
    this.treeModel = new DefaultTreeModel(rootNode);
  }

  protected final Object createEntry(ModelNode pNode, int pIndex) {
    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(pNode);
    treeModel.insertNodeInto(treeNode, rootNode, pIndex);
    return treeNode;
  }

  protected final void entryRemoved(int pIndex, Object pValue) {
    // The entry is the tree node made in createEntry, so this cast holds.
    treeModel.removeNodeFromParent((MutableTreeNode) pValue);
  }

  private synchronized TreePath findTreePath(ModelNode pModelNode) {
    // A cached node gives a two-element path, [root, node]. A node that is not cached gives null.
    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) getCached(pModelNode);
    if (treeNode != null) {
      TreeNode[] path = treeNode.getPath();
      return new TreePath(path);
    }
    return null;
  }

  public final TreeModel getTreeModel() {
    return treeModel;
  }

  protected final void refreshEntry(ModelNode pModelNode, Object pEntry) {
    treeModel.nodeChanged((TreeNode) pEntry);
  }

  public final TreePath getPathFor(Object pNode) {
    // Callers must pass a ModelNode, or the cast throws.
    return findTreePath((ModelNode) pNode);
  }
}
