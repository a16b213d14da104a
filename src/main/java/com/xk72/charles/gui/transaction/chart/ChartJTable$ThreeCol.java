package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableUtils;

import javax.swing.table.TableModel;

/**
 * Chart table of a number, a resource and a bar column; the bar takes a little more than half.
 */
final class ChartJTable$ThreeCol extends MemoryJTable {

    ChartJTable$ThreeCol(TableModel model, String key) {
        super(model, key);
    }

    protected void layoutColumns() {
        // Column 0 is sized first, then resource and bar split the remaining width 40/60.
        TableUtils.sizeColumn(this, 0, 5);
        TableUtils.distributeWidths(this, new int[]{1, 2}, new float[]{0.4f, 0.6f});
    }
}
