/*
 * Presents a TreeNavigatorModel as a JTree navigator with a hidden root. Values are the user
 * objects of DefaultMutableTreeNode nodes. Selection changes are forwarded to ChangeListeners, and
 * selectValue asks the model for a path, then expands, selects and scrolls to it.
 */
package com.xk72.charles.gui.navigator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public abstract class TreeNavigator extends NavigatorPanel implements TreeSelectionListener {
  private TreeNavigatorModel model;
  protected JTree tree;

  public TreeNavigator(TreeNavigatorModel model) {
    tree = new JTree(model.getTreeModel());
    tree.putClientProperty("charles.Navigator", this);
    tree.addTreeSelectionListener(this);
    tree.setShowsRootHandles(false);
    tree.setRootVisible(false);

    this.model = model;
  }

  public final Object getModel() {
    return model;
  }

  public final JComponent getComponent() {
    return tree;
  }

  public final Object getValueAtLocation(int x, int y) {
    int row = tree.getRowForLocation(x, y);
    TreePath path = tree.getPathForLocation(x, y);

    // Checked after both lookups. A point that hits no row gives -1, and returning here avoids
    // dereferencing the path for that point.
    if (row == -1) return null;

    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
    return node.getUserObject();
  }

  public final List getSelectedValues() {
    TreePath paths[] = tree.getSelectionPaths();
    // No selection and an empty result both yield null rather than an empty list, so callers must
    // check for null.
    if (paths == null) return null;

    List values = new ArrayList();
    for (int i = 0; i < paths.length; i++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
      if (node == null) continue;
      Object value = node.getUserObject();
      values.add(value);
    }
    return (values.isEmpty()) ? null : values;
  }

  public final void selectAtLocation(int x, int y) {
    TreePath path = tree.getPathForLocation(x,y);
    // An already selected path is kept, so a click inside a multi-path selection does not collapse
    // it.
    if (!tree.isPathSelected(path)) {
      tree.setSelectionPath(path);
    }
  }

  public final boolean selectValue(Object value) {
    TreePath path = model.getPathFor(value);
    if (path != null) {
      // makeVisible expands the ancestors so the path has a visible row to select and scroll to.
      tree.makeVisible(path);
      tree.setSelectionPath(path);
      tree.scrollPathToVisible(path);
      return true;
    }
    return false;
  }

  public void valueChanged(TreeSelectionEvent e) {
    fireStateChanged();
  }

}
