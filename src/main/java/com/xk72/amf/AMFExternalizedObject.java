package com.xk72.amf;

/**
 * An AMF3 externalizable object; its data is what the class wrote for itself.
 */
public class AMFExternalizedObject extends AMFTypedObject {
    /**
     * The single AMF3 value of a proxy class, written back in place of members.
     */
    Object data;

    AMFExternalizedObject(AMFClassDefinition classDefinition) {
        super(classDefinition);
    }

    public Object getData() {
        return data;
    }

    public String getType() {
        return "Externalized Object";
    }
}
