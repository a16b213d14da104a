/*
 * Supplies TreeNavigator's tree model and the path for a value; a null path means the value was
 * not found.
 */
package com.xk72.charles.gui.navigator;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public interface TreeNavigatorModel {

  public abstract TreePath getPathFor(Object value);

  public abstract TreeModel getTreeModel();

}
