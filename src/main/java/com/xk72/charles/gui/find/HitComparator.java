/*
 * Orders search hits by their transaction's start time, newest first. Ties are broken by the
 * transaction's text form alphabetically, then by ascending match start offset.
 */
package com.xk72.charles.gui.find;

import java.util.Comparator;

final class HitComparator implements Comparator {
    private static int compareHits(SearchHit o1, SearchHit o2) {
        if (o1.getTransaction().getStartTime() < o2.getTransaction().getStartTime()) {
            return 1;
        } else if (o1.getTransaction().getStartTime() > o2.getTransaction().getStartTime()) {
            return -1;
        }
        int i = o1.getTransaction().toString().compareTo(o2.getTransaction().toString());
        if (i != 0) {
            return i;
        }
        if (o1.getStart() < o2.getStart()) {
            return -1;
        } else if (o1.getStart() > o2.getStart()) {
            return 1;
        }
        return 0;
    }

    public final int compare(Object o1, Object o2) {
        SearchHit hit1 = (SearchHit) o1;
        SearchHit hit2 = (SearchHit) o2;

        // A larger start time sorts first: hit1 at 2000 and hit2 at 1000 returns -1.
        if (hit1.getTransaction().getStartTime() < hit2.getTransaction().getStartTime()) {
            return 1;
        } else if (hit1.getTransaction().getStartTime() > hit2.getTransaction().getStartTime()) {
            return -1;
        }
        // When start times are equal, the order falls back to each transaction's toString, so hits
        // from different transactions still get a repeatable order.
        int i = hit1.getTransaction().toString().compareTo(hit2.getTransaction().toString());
        if (i != 0) {
            return i;
        }
        if (hit1.getStart() < hit2.getStart()) {
            return -1;
        } else if (hit1.getStart() > hit2.getStart()) {
            return 1;
        }
        return 0;
    }
}
