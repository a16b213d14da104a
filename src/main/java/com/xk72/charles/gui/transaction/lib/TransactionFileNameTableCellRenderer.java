/*
 * Table cell renderer that shows a transaction's file name beside the icon its parent class picks,
 * using "<default>" when the name is null or empty.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JTable;

public class TransactionFileNameTableCellRenderer extends TransactionTableCellRenderer {

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // The parent sets the colours and icon first, and the text is then overwritten.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (value instanceof Transaction) {
      Transaction transaction = (Transaction) value;
      String fileName = transaction.getFileName();
      if (fileName == null || fileName.length() == 0)
        fileName = "<default>";
      setText(fileName);
    }
    return this;
  }

}
