package com.xk72.amf;

/**
 * An AMF3 string, integer, number or boolean found in AMF0 after the AMF3 switch marker; written
 * back the same way. Text typed into the editor replaces it as a string.
 */
public class AMFContainer implements AMFElement {
    final Object value;

    public AMFContainer(String value) {
        this.value = value;
    }

    AMFContainer(Object value) {
        this.value = value;
    }

    public String getType() {
        // Anything not String, Integer or Boolean reports Number, since the deserializer wraps
        // only these four kinds.
        return value instanceof String ? "String" : value instanceof Integer ? "Integer" : value instanceof Boolean ? "Boolean" : "Number";
    }

    public String toString() {
        return String.valueOf(value);
    }
}
