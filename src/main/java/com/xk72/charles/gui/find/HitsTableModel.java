/*
 * Table model over a list of SearchHit objects, with three columns: the transaction's text, the
 * hit's part and offsets, and the transaction start time. setHits swaps the whole list and fires a
 * data-changed event so the table redraws.
 */
package com.xk72.charles.gui.find;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class HitsTableModel extends AbstractTableModel {
    private List hits;
    /**
     * Shared by all instances. Formats hours:minutes:seconds, then the day, abbreviated month and
     * four-digit year.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");

    public HitsTableModel() {
        hits = new ArrayList();
    }

    public HitsTableModel(List hits) {
        this.hits = hits;
    }

    public void setHits(List hits) {
        this.hits = hits;
        fireTableDataChanged();
    }

    public int getRowCount() {
        return hits.size();
    }

    public int getColumnCount() {
        return 3;
    }

    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "URL";
            case 1:
                return "Where";
            case 2:
                return "Time";
        }
        return null;
    }

    /**
     * Column -1 lies outside the visible columns and returns the SearchHit itself, which
     * OpenHitListener uses.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        SearchHit hit = (SearchHit) hits.get(rowIndex);
        switch (columnIndex) {
            case -1:
                // the hit itself
                return hit;
            case 0:
                return hit.getTransaction().toString();
            case 1:
                return hit.toString();
            case 2:
                // Date reads the start time as milliseconds since the epoch.
                return dateFormat.format(new Date(hit.getTransaction().getStartTime()));
        }
        return null;
    }
}
