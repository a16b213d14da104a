/*
 * Runnable posted through SwingUtilities.invokeLater that scrolls a TableNavigator to one view
 * row.
 */
package com.xk72.charles.gui.navigator;

// scroll to the selected value
final class ScrollRowTask implements Runnable {
  private int row;
  private TableNavigator table;

  ScrollRowTask(TableNavigator table, int row) {
    this.table = table;
    this.row = row;
  }

  public final void run() {
    table.scrollToRow(row);
  }
}
