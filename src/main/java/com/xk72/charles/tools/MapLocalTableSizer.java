/*
 * Table customiser that sizes two columns of the given table to fit their content.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.TableCustomiser;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.tools.MapLocalTool.MySettingsPanel;

import javax.swing.JTable;

final class MapLocalTableSizer implements TableCustomiser {

    private MySettingsPanel settingsPanel;

    MapLocalTableSizer(MySettingsPanel settingsPanel) {
      }

    public void customise(JTable table) {
        // Sizes columns 1 and 2 to their content plus 5 pixels.
        TableUtils.sizeColumns(table, new int[] { 1, 2, }, 5);
    }

}
