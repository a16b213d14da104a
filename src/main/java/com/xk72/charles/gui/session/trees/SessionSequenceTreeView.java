/*
 * Tree view of the session sequence that allows several unconnected rows to be selected and draws
 * nodes with the session tree renderer.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.gui.navigator.TreeNavigatorModel;

import javax.swing.tree.TreeSelectionModel;

public final class SessionSequenceTreeView extends TreeNavigator {

  public SessionSequenceTreeView(final TreeNavigatorModel pBuilder) {
    super(pBuilder);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    tree.setCellRenderer(new SessionTreeCellRenderer());
  }

}
