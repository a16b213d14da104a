/*
 * Tree node for one model node in the session structure tree. It builds its children lazily the
 * first time it is asked whether it is a leaf. Only Path nodes copy children from their model
 * node; other nodes get children only through addNode. Every add and remove goes through the
 * builder's shared tree model so views see the change. The builder's nodeMap records which model
 * nodes already have a tree node, so none appears twice.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

class SessionStructureTreeBuilder$MyTreeNode extends ReorderableMutableTreeNode {
  private ModelNode modelNode;

  private boolean initted = false;
  private boolean fullyInitted = false;

  final SessionStructureTreeBuilder builder;

  public SessionStructureTreeBuilder$MyTreeNode(SessionStructureTreeBuilder builder, ModelNode modelNode) {
    super();
    this.builder = builder;
    this.modelNode = modelNode;
    setUserObject(modelNode);
  }

  private synchronized void initChildren() {
    if (initted) return;
    // initted is set before the loop, so a nested isLeaf call made while children are being added
    // returns at once.
    initted = true;

    if (this.modelNode instanceof Path) {
      // The model node's lock is held while its child list is iterated.
      synchronized (modelNode) {
        for (ModelNode node : (List<ModelNode>) modelNode.getChildren()) {
          addNode(node);
        }
      }
    }

    // This flag is set only after the loop ends, which separates "population finished" from
    // "population started".
    fullyInitted = true;
  }

  public synchronized boolean isInitted() {
    return fullyInitted;
  }

  public boolean isLeaf() {
    // Lazy population happens here, before the superclass reads the child count.
    if (!initted) initChildren();

    return super.isLeaf();
  }

  public synchronized void addNode(ModelNode node) {
    synchronized (this.builder.nodeMap) {
      // A model node already mapped anywhere in this builder is skipped, so repeated adds of the
      // same node have no effect.
      if (this.builder.nodeMap.containsKey(node)) return;
    }

    SessionStructureTreeBuilder$MyTreeNode treeNode = new SessionStructureTreeBuilder$MyTreeNode(this.builder, node);

    // paths go after the existing leading paths

    int insertPoint;
    // For example, with children [Path a, Path b, Transaction x], a new Path c goes at index 2,
    // before x. Children whose user object is null count as part of the leading run of paths.
    if (node instanceof Path) {
      int index = 0;
      int size = getChildCount();
      for (; index < size; index++) {
        DefaultMutableTreeNode existingChild = (DefaultMutableTreeNode) getChildAt(index);
        if (existingChild.getUserObject() != null && !(existingChild.getUserObject() instanceof Path)) {
          break;
        }
      }
      insertPoint = index;
    } else { // insert at the end
      insertPoint = getChildCount();
    }
    this.builder.treeModel.insertNodeInto(treeNode, this, insertPoint);

    synchronized (this.builder.nodeMap) {
      // The map is updated only after the tree insertion.
      this.builder.nodeMap.put(node, treeNode);
    }
  }

  public synchronized void removeNode(ModelNode modelNode) {
    // Matches by identity against direct children only. The first match is removed from the tree
    // model and the map.
    for (int i = 0, n = getChildCount(); i < n; i++) {
      DefaultMutableTreeNode child = ((DefaultMutableTreeNode) getChildAt(i));
      if (child.getUserObject() != null) {
        Object userObject = child.getUserObject();
        if (userObject == modelNode) {
          this.builder.treeModel.removeNodeFromParent(child);

          synchronized (this.builder.nodeMap) {
	          this.builder.nodeMap.remove(modelNode);
          }
          return;
        }
      }
    }

    // A node not found among the children leaves the tree and map unchanged and only prints a
    // message to standard output.
    System.out.println("SessionStructureTreeBuilder: Couldn't find " + modelNode + " in " + this);
  }

  public void nodeChanged() {
    this.builder.treeModel.nodeChanged(this);
  }

  /**
   * Supplies the label text. Transactions, including the source of an editable one, show their
   * file name; a Path gets a trailing "/", as in "images/".
   */
  public String toString() {
    if (modelNode instanceof Transaction) {
      return getFileLabel((Transaction)modelNode);
    } else if (modelNode instanceof EditableTransaction) {
      return getFileLabel(((EditableTransaction) modelNode).getSource());
    } else if (modelNode instanceof Host) {
      return modelNode.toString();
    } else if (modelNode instanceof Path) {
      return modelNode.toString() + "/";
    } else {
      return modelNode.toString();
    }
  }

  private static String getFileLabel(Transaction transaction) {
    String fileName = transaction.getFileName();
    // A missing or empty file name shows as "<default>".
    if (fileName == null || fileName.length() == 0) {
      fileName = "<default>";
    }
    return fileName;
  }
}
