/*
 * view collects the transactions under the nodes and sorts them with the subclass's comparator. It
 * measures the earliest start, the latest end or start, the largest response size and the longest
 * duration, and asks createRow for one bar per transaction using those extremes. The new lists are
 * swapped in before fireTableDataChanged, so the table sees transactions and rows matched index
 * for index. Subclasses choose only the order and the bar; the column layout is fixed here.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A chart with one bar per transaction under the viewed nodes: number, resource and bar. Column -1
 * gives the row's transaction.
 */
abstract class TransactionChartTableModel extends AbstractTableModel {
    private List transactions = new ArrayList();
    private List rows = new ArrayList();
    protected final UnitFormatter formatter = new UnitFormatter();
    private final String chartName;

    TransactionChartTableModel(String chartName) {
        this.chartName = chartName;
    }

    protected abstract Comparator getComparator();

    /**
     * Makes the bar of one transaction from the extremes of all of them: earliest start, latest
     * end, largest response size and longest duration.
     */
    protected abstract ChartStatsRow createRow(Transaction t, long earliest, long latest, long maxSize, long maxDuration);

    public void view(ModelNode[] nodes) {
        TransactionCollector collector = new TransactionCollector();
        collector.collectNodes(nodes);
        List list = new ArrayList(collector.getCollected());
        Collections.sort(list, getComparator());
        // With no transactions, earliest stays at Long.MAX_VALUE, but no row is made, so it is
        // never used.
        long earliest = Long.MAX_VALUE, latest = 0, maxSize = 0, maxDuration = 0;
        for (int i = 0; i < list.size(); i++) {
            Transaction t = (Transaction) list.get(i);
            earliest = Math.min(earliest, t.getStartTime());
            // Taking the start as well keeps a transaction with no end (0) inside the axis.
            latest = Math.max(latest, Math.max(t.getEndTime(), t.getStartTime()));
            maxSize = Math.max(maxSize, t.getTotalResponseSize());
            maxDuration = Math.max(maxDuration, ChartDurationTableModel.getDuration(t));
        }
        List newRows = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            newRows.add(createRow((Transaction) list.get(i), earliest, latest, maxSize, maxDuration));
        }
        transactions = list;
        rows = newRows;
        fireTableDataChanged();
    }

    /**
     * A bar for a value against the largest one, labelled with text.
     */
    protected static ChartStatsRow sizeRow(long value, long max, final String text) {
        ChartStatsRow row = new ChartStatsRow() {
            public String describe() {
                return text;
            }
        };
        // A negative firstTime puts getBar in size mode; a value of 250 against a max of 1000
        // gives a bar from 0 to 0.25.
        row.firstTime = -1;
        row.size = value;
        row.max = max;
        return row;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return 3;
    }

    public String getColumnName(int column) {
        return column == 0 ? "#" : column == 1 ? "Resource" : chartName;
    }

    public Class getColumnClass(int column) {
        return column == 0 ? Integer.class : column == 1 ? Transaction.class : ChartStatsRow.class;
    }

    public Object getValueAt(int row, int column) {
        switch (column) {
            case 0:
                // Row numbers count from 1 in sorted order, not in collection order.
                return Integer.valueOf(row + 1);
            case 2:
                return rows.get(row);
            default:
                // Column 1, and any other index such as -1, returns the transaction.
                return transactions.get(row);
        }
    }
}
