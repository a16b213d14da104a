/*
 * A JTable that hands itself to a TableCustomiser on every layout pass, before the normal column
 * layout runs.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTable;
import javax.swing.table.TableModel;

final class CustomisingTable extends JTable {

    /**
     * The customiser is called without a null check on every doLayout, so it must be non-null.
     */
    final TableCustomiser tableLayout;
    final AddRemoveTableHelper helper;

    CustomisingTable(AddRemoveTableHelper helper, TableModel model, TableCustomiser customiser) {
        super(model);
        this.helper = helper;
        tableLayout = customiser;
    }

    public final void doLayout() {
        tableLayout.customise(this);
        super.doLayout();
    }
}
