package com.xk72.charles.gui.lib;

import javax.swing.table.TableModel;

/**
 * Table model whose last rows are totals that stay at the bottom when sorting.
 */
public interface FooterTableModel extends TableModel {

    /**
     * Number of total rows at the end of the model; zero means no footer.
     */
    int getFooterRows();
}
