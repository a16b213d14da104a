/*
 * Supplies a table model, and maps a value to its model row or to -1.
 */
package com.xk72.charles.gui.navigator;

import javax.swing.table.TableModel;

public interface TableNavigatorModel {
  public abstract TableModel getTableModel();
  public abstract int indexOfValue(Object value);
}
