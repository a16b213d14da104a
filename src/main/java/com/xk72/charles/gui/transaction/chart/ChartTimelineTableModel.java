/*
 * Places each transaction's span on one shared time axis, running from the earliest start to the
 * latest end or start, with the rows in start order.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionStartTimeComparator;

import java.util.Comparator;

/**
 * Each transaction's span from start to end on the common time axis, in start order.
 */
final class ChartTimelineTableModel extends TransactionChartTableModel {

    ChartTimelineTableModel() {
        super("Timeline");
    }

    protected Comparator getComparator() {
        return new TransactionStartTimeComparator();
    }

    protected ChartStatsRow createRow(Transaction t, long earliest, long latest, long maxSize, long maxDuration) {
        final long duration = ChartDurationTableModel.getDuration(t);
        ChartStatsRow row = new ChartStatsRow() {
            public String describe() {
                return UnitFormatter.formatDuration(duration);
            }
        };
        // When latest equals earliest this is 0, and getBar then spans the whole width.
        row.total = latest - earliest;
        // This is never negative, since earliest is the minimum start, so getBar uses time mode.
        // With earliest 1000, latest 1600, a start of 1200 and a duration of 100, the bar runs
        // from 1/3 to 1/2.
        row.firstTime = t.getStartTime() - earliest;
        row.lastTime = row.firstTime + duration;
        return row;
    }
}
