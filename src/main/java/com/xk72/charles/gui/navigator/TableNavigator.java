/*
 * Presents a session table model as a sortable, multi-select JTable navigator. Values are read
 * from column -1 of the table model after each view row is converted to its model row, so sorting
 * does not change which value a row yields. Selection changes reach ChangeListeners through
 * valueChanged. selectValue scrolls to the chosen row on a later event-thread turn through
 * ScrollRowTask.
 */
package com.xk72.charles.gui.navigator;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.session.tables.SessionSequenceTableBuilder;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class TableNavigator extends NavigatorPanel implements ListSelectionListener {
  private SessionSequenceTableBuilder model;
  protected JTable table;

  public TableNavigator(SessionSequenceTableBuilder model) {
    this.model = model;

    table = new MemoryJTable("NavigatorJTable.TABLE_COLUMN_STATES") {
      // Column 0 gets a fixed width of 21. Columns 1, 2, 5 and 6 are sized from sample strings
      // such as "POST", and columns 3, 4, 7 and 8 are passed to distributeWidths with the weights
      // below.
      protected final void layoutColumns() {
        TableUtils.setColumnWidth(this, 0, 21);
        TableUtils.sizeColumn(this, 1, 5, "999", true);
        TableUtils.sizeColumn(this, 2, 5, "POST", true);
        TableUtils.sizeColumn(this, 5, 5, "99999 ms", true);
        TableUtils.sizeColumn(this, 6, 5, "9999 bytes", true);
        TableUtils.distributeWidths(this, COLUMN_INDICES, COLUMN_WIDTHS);
      }
    };
    table.setModel(model.getTableModel());
    // A click on a column header sorts by it; rows are mapped to the model's start-time order below.
    table.setAutoCreateRowSorter(true);
    TableUtils.configureTable(table, true);
    // Lets NavigatorPanel.forComponent find this navigator from the table.
    table.putClientProperty("charles.Navigator", this);

    table.setRowSelectionAllowed(true);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.getSelectionModel().addListSelectionListener(this);
    // Rows are at least 18 pixels high; a taller default row height is kept.
    table.setRowHeight(Math.max(table.getRowHeight(), 18));
  }

  /**
   * Paired by position with COLUMN_WIDTHS: column 3 takes 0.2, column 4 takes 0.4, column 7 takes
   * 0.1 and column 8 takes 0.3. The weights sum to 1.0.
   */
  final static int COLUMN_INDICES[] = {3, 4, 7, 8};
  final static float COLUMN_WIDTHS[] = {0.2f, 0.4f, 0.1f, 0.3f};

  public final Object getModel() {
    return model;
  }

  public final JComponent getComponent() {
    return table;
  }

  public final Object getValueAtLocation(int x, int y) {
    int row = table.rowAtPoint(new Point(x,y));
    // rowAtPoint returns a view row, which must be converted before the model is read; otherwise a
    // sorted table would return another row's value.
    if (row != -1) return table.getModel().getValueAt(table.convertRowIndexToModel(row), -1);
    return null;
  }

  public final List getSelectedValues() {
    int[] rows = table.getSelectedRows();
    List values = new ArrayList(rows.length);
    for (int i = 0; i < rows.length; i++) {
      values.add(table.getModel().getValueAt(table.convertRowIndexToModel(rows[i]), -1));
    }
    return values;
  }

  public final boolean selectValue(Object value) {
    // indexOfValue yields a model row, and -1 means the value is absent. A found row is converted
    // to a view row so the correct row is selected while sorted.
    int row = model.indexOfValue(value);
    if (row != -1) {
      row = table.convertRowIndexToView(row);
      table.setRowSelectionInterval(row, row);
      // scroll to the selected value
      SwingUtilities.invokeLater(new ScrollRowTask(this, row));
      return true;
    }
    return false;
  }

  public final void selectAtLocation(int x, int y) {
    int row = table.rowAtPoint(new Point(x,y));
    // A click on an already selected row leaves a multi-row selection intact; a click outside any
    // row is ignored.
    if (row != -1 && !table.isRowSelected(row)) {
      table.setRowSelectionInterval(row, row);
    }
  }

  public void valueChanged(ListSelectionEvent e) {
    fireStateChanged();
  }

  void scrollToRow(int row) {
    // The target rectangle starts at row times row height, e.g. view row 10 with 18-pixel rows
    // gives y 180. This assumes every row has the same height.
    Rectangle rect = new Rectangle(0, row * table.getRowHeight(), 1, table.getRowHeight());
    table.scrollRectToVisible(rect);
  }
}
