package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableUtils;

import javax.swing.table.TableModel;

/**
 * Chart table of a label column and a bar column taking the rest of the width.
 */
final class ChartJTable$TwoCol extends MemoryJTable {

    ChartJTable$TwoCol(TableModel model, String key) {
        super(model, key);
    }

    protected void layoutColumns() {
        // Column 0 is sized first, and column 1 takes whatever width is left.
        TableUtils.sizeColumn(this, 0, 10);
        TableUtils.fillColumn(this, 1);
    }
}
