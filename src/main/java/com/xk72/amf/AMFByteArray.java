/*
 * Holds the raw bytes of an AMF3 ByteArray, written back unchanged.
 */
package com.xk72.amf;

/**
 * An AMF3 ByteArray.
 */
public class AMFByteArray extends AMFValue implements AMFReferenceTarget {
    final byte[] bytes;

    AMFByteArray(byte[] bytes) {
        super("ByteArray");
        this.bytes = bytes;
    }
}
