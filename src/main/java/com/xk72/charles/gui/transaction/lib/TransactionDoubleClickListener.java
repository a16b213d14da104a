/*
 * Opens the transaction in a table row when the user double-clicks it, handing it to the node
 * selector given at construction.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public final class TransactionDoubleClickListener extends MouseAdapter {

  // ============================================================
  // private instance variables
  // ============================================================
  private final JTable table;
  private NodeSelector selectionHandler;

  // ============================================================
  // constructors
  // ============================================================
  public TransactionDoubleClickListener(JTable table, NodeSelector selectionHandler) {
    this.table = table;
    this.selectionHandler = selectionHandler;
  }

  // ============================================================
  // public methods
  // ============================================================
  public final void mouseClicked(MouseEvent e) {
    if (e.getClickCount() == 2) {
      int row = table.rowAtPoint(e.getPoint());
      if (row != -1) {
        Transaction selected = (Transaction) table.getModel().getValueAt(row, -1);
        if (selected != null) {
          selectionHandler.select(selected);
        }
      }
    }
  }

}
