/*
 * Orders transactions by total response size, smallest first. Both arguments are cast to
 * Transaction, so any other type throws ClassCastException.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

import java.util.Comparator;

final class ResponseSizeComparator implements Comparator {
    public int compare(Object first, Object second) {
        Transaction t1 = (Transaction) first;
        Transaction t2 = (Transaction) second;
        return compareResponseSizes(t1, t2);
    }

    /**
     * Comparing with < and > gives the right sign for any two long sizes, where subtracting them
     * and narrowing to int could overflow.
     */
    private static int compareResponseSizes(Transaction t1, Transaction t2) {
        long r1 = t1.getTotalResponseSize();
        long r2 = t2.getTotalResponseSize();
        if (r1 < r2) {
            return -1;
        } else if (r1 > r2) {
            return 1;
        } else {
            return 0;
        }
    }
}
