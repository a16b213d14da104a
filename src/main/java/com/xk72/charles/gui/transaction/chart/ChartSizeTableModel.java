/*
 * Charts each transaction's total response size as a bar against the largest size, labelled by the
 * inherited formatter.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

import java.util.Comparator;

/**
 * Each transaction's response size, smallest first.
 */
final class ChartSizeTableModel extends TransactionChartTableModel {

    ChartSizeTableModel() {
        super("Size");
    }

    protected Comparator getComparator() {
        return new ResponseSizeComparator();
    }

    protected ChartStatsRow createRow(Transaction t, long earliest, long latest, long maxSize, long maxDuration) {
        // With a maxSize of 1000, a 250-byte response draws from 0 to a quarter of the bar area.
        return sizeRow(t.getTotalResponseSize(), maxSize, formatter.formatBytes(t.getTotalResponseSize()));
    }
}
