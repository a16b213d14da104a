/*
 * A JTable whose first column is fixed to its content width plus padding on every layout pass.
 * After that an optional TableCustomiser can adjust the table, and then the normal layout runs.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

final class FixedFirstColumnTable extends JTable {

    final TableCustomiser tableLayout;
    final AddRemoveTableHelper helper;

    FixedFirstColumnTable(AddRemoveTableHelper helper, TableModel model, TableCustomiser tableLayout) {
        super(model);
        this.helper = helper;
        this.tableLayout = tableLayout;
    }

    public final void doLayout() {
        int w;
        TableColumn column = getColumnModel().getColumn(0);
        // The width is the column's preferred content width plus 15 pixels, and it is also used as
        // the maximum, so the column never widens. For example, a content width of 40 gives 55.
        column.setPreferredWidth(w = 15 + TableUtils.preferredColumnWidth(this, 0));
        column.setMaxWidth(w);

        // The customiser is optional here, unlike in CustomisingTable.
        if (tableLayout != null) {
            tableLayout.customise(this);
        }
        super.doLayout();
    }
}
