/*
 * Structure tree view whose root is hidden, so the root's children appear as top-level rows with
 * expand handles. It allows unconnected rows to be selected, draws nodes with the session renderer
 * and attaches a TreeExpansionHandler to expansion events.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.lib.TreeExpansionHandler;
import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.gui.navigator.TreeNavigatorModel;

import javax.swing.tree.TreeSelectionModel;

public final class SessionStructureTreeView extends TreeNavigator {

  public SessionStructureTreeView(final TreeNavigatorModel pBuilder) {
    super(pBuilder);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    tree.setShowsRootHandles(true);
    tree.setRootVisible(false);
    tree.setCellRenderer(new SessionTreeCellRenderer());
    tree.addTreeExpansionListener(new TreeExpansionHandler());
  }


}
