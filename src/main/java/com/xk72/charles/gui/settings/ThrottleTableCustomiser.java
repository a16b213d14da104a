/*
 * Sizes the throttle table's columns through TableUtils.sizeColumns, passing the int array {1, 2}
 * and the value 5; the panel argument is not stored.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.TableCustomiser;
import com.xk72.charles.gui.lib.TableUtils;

import javax.swing.JTable;

final class ThrottleTableCustomiser implements TableCustomiser {
    private ThrottleSettingsPanel panel;

    ThrottleTableCustomiser(ThrottleSettingsPanel panel) {
    }

    public final void customise(JTable table) {
        TableUtils.sizeColumns(table, new int[]{1, 2}, 5);
    }
}
