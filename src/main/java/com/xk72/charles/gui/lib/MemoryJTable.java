/*
 * Saves the column order and widths whenever the user resizes or drags a header column. On layout
 * it either applies the saved state once, or calls layoutColumns() when nothing is saved.
 * Rebuilding the columns from the model clears the restored flag, so the saved state is applied
 * again to the new columns.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Table that remembers the column order and widths the user sets, under its key in the user
 * interface configuration ("modelIndex:width" per column, comma separated). Until the user has
 * changed them, layoutColumns() lays the columns out on every layout.
 */
public class MemoryJTable extends JTable {

    private final String key;
    /**
     * Set once a saved state has been tried for the current columns, so the state is not applied
     * again on every layout pass.
     */
    private boolean restored;

    public MemoryJTable(String key) {
        this(null, key);
    }

    public MemoryJTable(TableModel model, String key) {
        super(model);
        this.key = key;
    }

    /**
     * Hook for subclasses to set default column widths; it does nothing here.
     */
    protected void layoutColumns() {
    }

    public void doLayout() {
        // The configuration is read on every layout, so once a state has been saved the default
        // layout stops being applied.
        Object state = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getProperty(key);
        if (state == null)
            layoutColumns();
        else if (!restored)
            restore(state.toString());
        super.doLayout();
    }

    public void createDefaultColumnsFromModel() {
        super.createDefaultColumnsFromModel();
        restored = false;
    }

    public void columnMarginChanged(ChangeEvent event) {
        super.columnMarginChanged(event);
        // Only resizes made by dragging in the header are saved; width changes from code or layout
        // have no resizing column.
        if (getTableHeader() != null && getTableHeader().getResizingColumn() != null)
            save();
    }

    public void columnMoved(TableColumnModelEvent event) {
        super.columnMoved(event);
        // Only header drags that really changed a column's position are saved.
        if (getTableHeader() != null && getTableHeader().getDraggedColumn() != null && event.getFromIndex() != event.getToIndex())
            save();
    }

    private void save() {
        StringBuilder state = new StringBuilder();
        // Example: view columns showing model columns 2, 0 and 1 with widths 80, 120 and 60 are
        // saved as "2:80,0:120,1:60".
        for (int i = 0; i < getColumnCount(); i++) {
            TableColumn column = getColumnModel().getColumn(i);
            state.append(i > 0 ? "," : "").append(column.getModelIndex()).append(':').append(column.getWidth());
        }
        CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().setProperty(key, state.toString());
    }

    /**
     * A state saved for another set of columns is ignored.
     */
    private void restore(String state) {
        // Set before any checks, so a state that is rejected or cannot be parsed is not tried
        // again on the next layout.
        restored = true;
        String[] columns = state.split(",");
        if (columns.length != getColumnCount())
            return;
        try {
            for (int i = 0; i < columns.length; i++) {
                int modelIndex = Integer.parseInt(columns[i].substring(0, columns[i].indexOf(':')));
                int width = Integer.parseInt(columns[i].substring(columns[i].indexOf(':') + 1));
                int from = convertColumnIndexToView(modelIndex);
                // A model index that is no longer shown ends the restore, leaving the columns as
                // far as they were moved.
                if (from == -1)
                    return;
                // Columns are placed from left to right: the column for this model index moves to
                // view position i and gets the saved width as its preferred width.
                getColumnModel().moveColumn(from, i);
                getColumnModel().getColumn(i).setPreferredWidth(width);
            }
        } catch (RuntimeException e) {
            // not a state this table wrote
        }
    }
}
