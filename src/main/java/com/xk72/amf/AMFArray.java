package com.xk72.amf;

/**
 * An AMF collection: a list of values or a map of named values.
 */
public interface AMFArray {
    /**
     * Number of entries: list items, or named entries for a map.
     */
    int size();
}
