package com.xk72.charles.gui.lib;

/**
 * Edits table rows in a form instead of in the table cells.
 */
public interface RowEditor {

    /**
     * row is the index of the row in the given model.
     */
    void editRow(int row, RowTableModel model);

    /**
     * Called for a row that is not in the model yet; the editor adds it when the user saves.
     */
    void newRow(Object row, RowTableModel model);
}
