package com.xk72.amf;

/**
 * An AMF value object; the type is the name shown for it, such as "Object" or "Reference".
 */
public interface AMFElement {
    /**
     * The kind shown. AMFContainer and AMFValue vary it with what they hold.
     */
    String getType();
}
