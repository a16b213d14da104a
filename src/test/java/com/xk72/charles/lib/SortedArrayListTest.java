/*
 * Checks that SortedArrayList inserts in comparator order, keeps insertion order among equal keys,
 * and removes the very element asked for.
 */
package com.xk72.charles.lib;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.jupiter.api.Test;

class SortedArrayListTest {

    @Test
    void equalKeysKeepInsertionOrderAndRemoveFindsTheRightOne() {
        // Only the first character is compared, so b1, b2 and b3 all count as equal keys.
        SortedArrayList list = new SortedArrayList(Comparator.comparing((String s) -> s.charAt(0)));
        assertEquals(0, list.addSorted("b1"));
        assertEquals(0, list.addSorted("a1"));
        // b2 goes after b1, the earlier equal key, at index 2.
        assertEquals(2, list.addSorted("b2"));
        assertEquals(3, list.addSorted("c1"));
        assertEquals(Arrays.asList("a1", "b1", "b2", "c1"), list);
        // Removal finds b2 itself among the equal b entries and returns its index.
        assertEquals(2, list.removeSorted("b2"));
        // b3 compares equal to b1 yet is not in the list, so removal returns -1.
        assertEquals(-1, list.removeSorted("b3"));
        assertEquals(Arrays.asList("a1", "b1", "c1"), list);
    }
}
