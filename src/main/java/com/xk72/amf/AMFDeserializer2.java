package com.xk72.amf;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads AMF packets, and also a bare AMF3 value.
 */
public class AMFDeserializer2 extends AMFDeserializer {
    public Object deserializeAMF3Object(InputStream in) throws IOException {
        input = new AMFInputStream(in);
        reset();
        return readAMF3();
    }
}
