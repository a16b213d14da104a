package com.xk72.amf;

/**
 * An XML document (AMF0 XML, AMF3 XMLDocument) or, with e4x set, an AMF3 XML value.
 */
public class AMFXML extends AMFScalar implements AMFReferenceTarget {
    /**
     * Set for AMF3 XML (type 0x0B). Such values need the switch marker in AMF0.
     */
    boolean e4x;

    public AMFXML(String value) {
        super(value);
    }

    public String getType() {
        return "XML";
    }
}
