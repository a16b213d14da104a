/*
 * Orders transactions by the duration that ChartDurationTableModel computes for each, shortest
 * first. Both arguments are cast to Transaction, so any other type throws ClassCastException.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

import java.util.Comparator;

final class DurationComparator implements Comparator {
    public int compare(Object first, Object second) {
        Transaction t1 = (Transaction) first;
        Transaction t2 = (Transaction) second;
        return compareDurations(t1, t2);
    }

    /**
     * Comparing with < and > gives the right sign for any two long values, where subtracting them
     * and narrowing to int could overflow.
     */
    private static int compareDurations(Transaction t1, Transaction t2) {
        long e1 = ChartDurationTableModel.getDuration(t1);
        long e2 = ChartDurationTableModel.getDuration(t2);
        if (e1 < e2) {
            return -1;
        } else if (e1 > e2) {
            return 1;
        } else {
            return 0;
        }
    }
}
