package com.xk72.charles.gui.transaction.summary;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.model.Transaction;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.TableModel;

/**
 * The table used for the Summary section
 */
public class SummaryJTable extends MemoryJTable
{

    /**
     * The columns to pack
     */
    private static final int[] columnIndices = {
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7
    };

    /**
     * The columns that share the remaining width
     */
    private static final int[] fixedColumns = {
            1,
            2,
            4
    };

    /**
     * The relative widths of those columns
     */
    private static final float[] columnWeights = {
            0.5f,
            0.3f,
            0.2f
    };

    /**
     * Create a new table initialised with the given model
     *
     * @param model       the table model to use
     * @param statePrefix the prefix used for persisting the column states
     */
    public SummaryJTable(TableModel model, String statePrefix)
    {
        super(model, statePrefix);
    }

    /**
     * Lay out the columns for this table, setting the widths etc.
     */
    protected void layoutColumns()
    {
        // Packs all eight columns first, then splits the leftover width among Resource, Host and
        // Mime Type at 50/30/20; with 300px spare that gives 150, 90 and 60.
        TableUtils.sizeColumns(this, columnIndices, 5);
        TableUtils.distributeWidths(this, fixedColumns, columnWeights);
    }

    /**
     * Show the transaction under the mouse as the tooltip
     *
     * @param event the mouse event
     * @return the tooltip text or <code>null</code> if there is no transaction
     */
    public String getToolTipText(MouseEvent event)
    {
        Point p = event.getPoint();
        int rowIndex = rowAtPoint(p);
        int viewColumnIndex = columnAtPoint(p);
        // The model index is needed because a user can drag columns, so the view position may not
        // match the model column.
        int modelColumnIndex = convertColumnIndexToModel(viewColumnIndex);
        TableModel model = getModel();
        // A point below the last row gives rowIndex -1, which has no value, so no tooltip is shown;
        // the sorting model would fail on it.
        Object value = rowIndex != -1 ? model.getValueAt(rowIndex, modelColumnIndex) : null;
        // Only the Resource column (and the -1 pseudo-column) yields a Transaction; every other
        // cell gets no tooltip.
        if (!(value instanceof Transaction))
            return null;
        return value.toString();
    }

}
