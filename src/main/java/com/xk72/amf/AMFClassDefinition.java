package com.xk72.amf;

import java.util.ArrayList;
import java.util.List;

/**
 * The traits of a typed object: class name, whether it is dynamic or externalizable, and its sealed
 * member names. AMF3 objects read through one traits reference share one definition.
 */
public class AMFClassDefinition {
    /**
     * Not final, because setClassName renames it. Every object that shares this definition takes
     * the new name.
     */
    String className;
    final boolean externalizable;
    final boolean dynamic;
    /**
     * Sealed member names in traits order. Their values are read and written in this order, with
     * no names.
     */
    final List<String> members = new ArrayList<String>();

    AMFClassDefinition(String className, boolean externalizable, boolean dynamic) {
        this.className = className;
        this.externalizable = externalizable;
        this.dynamic = dynamic;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
