/*
 * Tree renderer that keeps the superclass look and, for leaf rows only, swaps in a transaction
 * icon. A Transaction gets its mapped icon, and an EditableTransaction gets the "edit" icon.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.Icons;
import com.xk72.charles.gui.TransactionIcons;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class SessionTreeCellRenderer extends CharlesTreeCellRenderer {

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

    // Non-leaf rows, and leaves whose transaction maps to no icon name, keep the icon the
    // superclass set.
    if (leaf) {
      // Any leaf value must be a DefaultMutableTreeNode, or this cast throws.
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
      Object userObject = node.getUserObject();
      String iconRef = null;
      if (userObject instanceof Transaction) {
        Transaction transaction = (Transaction) userObject;
        iconRef = TransactionIcons.getIconName(transaction);
      } else if (userObject instanceof EditableTransaction) {
        iconRef = "edit";
      }
      if (iconRef != null) {
        setIcon(Icons.getIcon(iconRef, "tree"));
      }
    }

    return this;
  }
}
