/*
 * Repaints the table's header on every property change it is registered for, whatever the
 * property, so the table must have a header when events arrive.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

final class TableHeaderRepaintListener implements PropertyChangeListener {

  private JTable table;

  TableHeaderRepaintListener(JTable table) {
    this.table = table;
  }

  public final void propertyChange(PropertyChangeEvent event) {
    table.getTableHeader().repaint();
  }

}
