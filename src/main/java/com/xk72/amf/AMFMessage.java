package com.xk72.amf;

import java.util.ArrayList;
import java.util.List;

/**
 * An AMF packet: version, header parts and body parts.
 */
public class AMFMessage {
    /**
     * Read as unsigned 16 bits and written back with writeShort.
     */
    int version;
    /**
     * Headers hold AMFHeaderPart and bodies hold AMFBodyPart. The serializer casts to these types.
     */
    private final List headers = new ArrayList();
    private final List bodies = new ArrayList();

    public List getHeaders() {
        return headers;
    }

    public List getBodies() {
        return bodies;
    }
}
