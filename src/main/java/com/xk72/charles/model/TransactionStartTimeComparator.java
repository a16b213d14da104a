/*
 * Orders transactions by ascending start time. Equal times compare as 0, so a stable sort keeps
 * their existing order.
 */
package com.xk72.charles.model;

import java.util.Comparator;

public final class TransactionStartTimeComparator implements Comparator {

    private static int compareStartTimes(Transaction t1, Transaction t2) {
        long s1 = t1.getStartTime();
        long s2 = t2.getStartTime();
        if (s1 < s2) {
            return -1;
        }
        else if (s1 > s2) {
            return 1;
        }
        else {
            return 0;
        }
    }

    public final int compare(Object a, Object b) {
        Transaction t1 = (Transaction) a;
        Transaction t2 = (Transaction) b;

        // Explicit comparisons rather than a subtraction, because the long difference cast to int
        // could overflow and flip the sign.
        long s1 = t1.getStartTime();
        long s2 = t2.getStartTime();
        if (s1 < s2) {
            return -1;
        }
        else if (s1 > s2) {
            return 1;
        }
        else {
            return 0;
        }
    }

}
