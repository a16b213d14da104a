/*
 * Wraps an AMF0 string. toString returns the raw text, which AMFSerializer writes as a short or
 * long string.
 */
package com.xk72.amf;

/**
 * An AMF0 string (short or long).
 */
public class AMFScalar implements AMFElement {
    private final String value;

    public AMFScalar(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return "String";
    }

    public String toString() {
        return value;
    }
}
