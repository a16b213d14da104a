package com.xk72.amf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Named values in the order they were read: an AMF0 ECMA array, or an AMF3 array with named entries.
 */
public class AMFMixedArray extends LinkedHashMap<String, Object> implements AMFArray, AMFElement, AMFReferenceTarget {
    /** Read from AMF3; written back as AMF3 after an AMF0 switch marker. */
    boolean amf3;

    /**
     * A copy in insertion order. Later changes to the map do not show in it.
     */
    public List getKeysInOrder() {
        return new ArrayList(keySet());
    }

    public String getType() {
        return "Mixed Array";
    }

    // identity, so that two objects with equal contents stay apart in the tree and the reference tables
    public boolean equals(Object o) {
        return this == o;
    }

    public int hashCode() {
        // Matches identity equals. Contents play no part, so entries may change while the array is
        // a key.
        return System.identityHashCode(this);
    }
}
