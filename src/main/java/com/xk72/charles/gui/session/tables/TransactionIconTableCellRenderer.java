/*
 * Draws the icon-only first column of the session table. A Transaction gets the icon its type maps
 * to, falling back to "generic". An EditableTransaction gets "edit", and any other value gets no
 * icon.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.lib.Icons;
import com.xk72.charles.gui.TransactionIcons;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TransactionIconTableCellRenderer extends DefaultTableCellRenderer {

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // The superclass call sets the selection colours and focus border. It also sets text from the
    // value, which is cleared at the end so only the icon shows.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    if (value instanceof Transaction) {
      Transaction transaction = (Transaction) value;
      String iconRef = TransactionIcons.getIconName(transaction);
      if (iconRef != null) {
        setIcon(Icons.getIcon(iconRef, "tree"));
      } else {
        setIcon(Icons.getIcon("generic", "tree"));
      }
    } else if (value instanceof EditableTransaction) {
      setIcon(Icons.getIcon("edit", "tree"));
    } else {
      setIcon(null);
    }

    setText(null);
    return this;
  }

}
