/*
 * Charts each transaction's duration as a bar against the longest duration among the viewed
 * transactions.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.model.Transaction;

import java.util.Comparator;

/**
 * Each transaction's duration, shortest first.
 */
final class ChartDurationTableModel extends TransactionChartTableModel {

    ChartDurationTableModel() {
        super("Duration");
    }

    /**
     * End minus start, or 0 while the transaction has not ended.
     */
    static long getDuration(Transaction t) {
        // A missing end (0) or an end before the start gives 0, so the result is never negative; a
        // start of 1000 and an end of 1350 give 350.
        return t.getEndTime() != 0 && t.getEndTime() >= t.getStartTime() ? t.getEndTime() - t.getStartTime() : 0;
    }

    protected Comparator getComparator() {
        return new DurationComparator();
    }

    protected ChartStatsRow createRow(Transaction t, long earliest, long latest, long maxSize, long maxDuration) {
        // The bar is drawn against maxDuration, so the longest transaction fills the whole bar
        // area.
        return sizeRow(getDuration(t), maxDuration, UnitFormatter.formatDuration(getDuration(t)));
    }
}
