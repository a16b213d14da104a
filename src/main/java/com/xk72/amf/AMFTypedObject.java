package com.xk72.amf;

/**
 * An object with traits: AMF0 anonymous (class name "") and typed objects, AMF3 objects.
 */
public class AMFTypedObject extends AMFMixedArray {
    /**
     * Can be shared by several objects. The serializer writes the traits once per part and refers
     * back to them after that.
     */
    private final AMFClassDefinition classDefinition;

    AMFTypedObject(AMFClassDefinition classDefinition) {
        this.classDefinition = classDefinition;
    }

    public String getName() {
        return classDefinition.className;
    }

    public AMFClassDefinition getClassDefinition() {
        return classDefinition;
    }

    public String getType() {
        return "Object";
    }
}
