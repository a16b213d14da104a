package com.xk72.amf;

import java.util.ArrayList;

/**
 * An AMF0 strict array, or an AMF3 array with no named entries.
 */
public class AMFList extends ArrayList<Object> implements AMFArray, AMFElement, AMFReferenceTarget {
    /** Read from AMF3; written back as AMF3 after an AMF0 switch marker. */
    boolean amf3;

    /**
     * The same name for AMF0 strict arrays and AMF3 lists.
     */
    public String getType() {
        return "Array";
    }

    // identity, as for AMFMixedArray
    public boolean equals(Object o) {
        return this == o;
    }

    /**
     * Kept consistent with identity equals, so lists with equal items hash apart.
     */
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
