/*
 * Extends the JSON tree model to show a list of RPC methods. The list's children are its methods,
 * each method has a Parameters child plus optional Result and Error children, and all other values
 * fall back to the JSON handling. The root is an EditableValue labelled Methods wrapping the list.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;
import com.xk72.charles.gui.transaction.viewers.support.EditableValue;

public final class RPCMethodTreeModel extends JSONTreeModel {

    public RPCMethodTreeModel(RPCMethodList methods) {
        super(new EditableValue("Methods", methods));
    }

    protected final Object childAt(Object value, int index) {

        if (value instanceof RPCMethodList)
            return ((RPCMethodList) value).get(index);
        else if (value instanceof RPCMethod) {
            RPCMethod method = (RPCMethod) value;
            // Positions match countChildren. With both result and error, 0 is Parameters, 1 is
            // Result and 2 is Error; with only an error, index 1 maps to Error because the result
            // test fails.
            if (index == 0)
                return new EditableValue("Parameters", method.getParams());
            else if ((index == 1) && (method.getResult() != null))
                return new EditableValue("Result", method.getResult());
            else if ((index >= 1) && (method.getError() != null))
                return new EditableValue("Error", method.getError());
            else
                return null;
        } else
            return super.childAt(value, index);

    }

    protected final int countChildren(Object value) {

        if (value instanceof RPCMethodList)
            return ((RPCMethodList) value).size();
        else if (value instanceof RPCMethod) {
            RPCMethod method;
            if (((method = (RPCMethod) value).getResult() != null) && (method.getError() != null))
                return 3;
            else if ((method.getResult() != null) || (method.getError() != null))
                return 2;
            else
                return 1;
        } else
            return super.countChildren(value);
    }

    protected final String describeType(Object value) {
        if (value instanceof RPCMethod)
            return "Method";
        else
            return super.describeType(value);
    }

    /**
     * Method rows show an empty value cell rather than a formatted object.
     */
    protected final Object formatValue(Object value) {
        if (value instanceof RPCMethod)
            return "";
        else
            return super.formatValue(value);
    }

}
