package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * An ArrayList kept in comparator order by addSorted and removeSorted. Elements that compare equal
 * keep the order they were added in.
 */
public class SortedArrayList extends ArrayList {
    private final Comparator comparator;

    public SortedArrayList(Comparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Inserts after any equal elements and returns the index used.
     */
    public int addSorted(Object o) {
        int lo = 0;
        int hi = size();
        while (lo < hi) {
            // ">>> 1" keeps the midpoint right even if lo + hi overflows.
            int mid = (lo + hi) >>> 1;
            // "<=" moves past equal elements, so the new one goes after them and insertion order
            // among equals is kept.
            if (comparator.compare(get(mid), o) <= 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        // Plain add or set bypasses the ordering; only addSorted keeps it.
        add(lo, o);
        return lo;
    }

    /**
     * Removes the element equal to o among those that compare equal to it, and returns its index,
     * or -1 if it is absent.
     */
    public int removeSorted(Object o) {
        int lo = 0;
        int hi = size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            // Strict "<" finds the first element that is not less than o, the start of its equal
            // run.
            if (comparator.compare(get(mid), o) < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        // The comparator may call distinct objects equal, so the run is scanned for the one that
        // equals(o). Elements must be non-null.
        for (int i = lo; i < size() && comparator.compare(get(i), o) == 0; i++) {
            if (get(i).equals(o)) {
                remove(i);
                return i;
            }
        }
        return -1;
    }
}
