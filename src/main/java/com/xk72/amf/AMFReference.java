package com.xk72.amf;

/**
 * A back-reference to a value read earlier (AMF0 reference, AMF3 object reference).
 */
public class AMFReference implements AMFElement {
    /**
     * The value read earlier. The serializer writes it in full, or as a reference if it was
     * already written.
     */
    private final AMFReferenceTarget referencee;

    AMFReference(AMFReferenceTarget referencee) {
        this.referencee = referencee;
    }

    public AMFReferenceTarget getReferencee() {
        return referencee;
    }

    public String getType() {
        return "Reference";
    }
}
