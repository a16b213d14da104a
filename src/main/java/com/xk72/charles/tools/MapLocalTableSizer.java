package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.TableCustomiser;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.tools.MapLocalTool.MySettingsPanel;

import javax.swing.JTable;

final class MapLocalTableSizer implements TableCustomiser {

    private MySettingsPanel settingsPanel;

    MapLocalTableSizer(MySettingsPanel mySettingsPanel) {
      }

    public void sizeColumns(JTable table) {
        // Sets relative widths 1:2 for the columns, with 5 as the last argument.
        TableUtils.setColumnWidths(table, new int[] { 1, 2, }, 5);
    }

}
