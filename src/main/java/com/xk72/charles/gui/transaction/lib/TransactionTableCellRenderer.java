/*
 * Table cell renderer that puts an icon from the "tree" set beside each transaction cell, chosen
 * by the transaction's icon name, with "generic" used when no name is found.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.gui.TransactionIcons;
import com.xk72.charles.gui.lib.Icons;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TransactionTableCellRenderer extends DefaultTableCellRenderer {

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (value instanceof Transaction) {
      Transaction transaction = (Transaction) value;
      String iconStem = TransactionIcons.getIconName(transaction);
      if (iconStem != null) {
        setIcon(Icons.getIcon(iconStem, "tree"));
      }
      else {
        setIcon(Icons.getIcon("generic", "tree"));
      }
    }
    else {
      // One renderer component is reused for every cell, so clearing the icon here keeps an
      // earlier transaction's icon off cells that hold other values.
      setIcon(null);
    }
    return this;
  }

}
