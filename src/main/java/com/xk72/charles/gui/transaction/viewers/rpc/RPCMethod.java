package com.xk72.charles.gui.transaction.viewers.rpc;

/**
 * One remote call: the method name, its parameters and its result or error, as parsed values.
 */
public class RPCMethod {
    /**
     * The name is what toString shows as the tree label.
     */
    private final String name;
    private final Object params;
    /**
     * Result and error stay null until a matching reply sets them.
     */
    private Object result;
    private Object error;

    public RPCMethod(String name, Object params) {
        this.name = name;
        this.params = params;
    }

    public Object getParams() {
        return params;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }

    public String toString() {
        return name;
    }
}
