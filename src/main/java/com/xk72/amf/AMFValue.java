package com.xk72.amf;

/**
 * A value with nothing to print: undefined, unsupported, or raw bytes.
 */
public class AMFValue implements AMFElement {
    /**
     * Compared by identity. The serializer checks for UNDEFINED with ==.
     */
    public static final AMFValue UNDEFINED = new AMFValue("Undefined");
    public static final AMFValue UNSUPPORTED = new AMFValue("Unsupported");

    private final String type;

    AMFValue(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
