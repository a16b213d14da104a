package com.xk72.charles.gui.lib;

import javax.swing.JTable;

/**
 * Adjusts a table, e.g. its column widths, before each layout.
 */
public interface TableCustomiser {

    void customise(JTable table);
}
