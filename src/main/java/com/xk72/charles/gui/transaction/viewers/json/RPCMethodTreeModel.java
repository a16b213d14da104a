package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;
import com.xk72.charles.gui.transaction.viewers.support.EditableValue;

public final class RPCMethodTreeModel extends JSONTreeModel {

    public RPCMethodTreeModel(RPCMethodList methods) {
        // The list is wrapped so that the single top-level row is labelled "Methods".
        super(new EditableValue("Methods", methods));
    }

    /**
     * Method children: index 0 is always Parameters. If a result exists, index 1 is Result and
     * index 2 is Error. Without a result, Error moves up to index 1.
     */
    protected final Object childAt(Object obj, int index) {

        if (obj instanceof RPCMethodList)
            return ((RPCMethodList) obj).get(index);
        else if (obj instanceof RPCMethod) {
            RPCMethod func = (RPCMethod) obj;
            if (index == 0)
                return new EditableValue("Parameters", func.getParams());
            else if ((index == 1) && (func.getResult() != null))
                return new EditableValue("Result", func.getResult());
            else if ((index >= 1) && (func.getError() != null))
                return new EditableValue("Error", func.getError());
            else
                return null;
        } else
            return super.childAt(obj, index);

    }

    /**
     * These counts mirror childAt: 1 for parameters only, 2 with a result or an error, and 3 with
     * both.
     */
    protected final int countChildren(Object obj) {

        if (obj instanceof RPCMethodList)
            return ((RPCMethodList) obj).size();
        else if (obj instanceof RPCMethod) {
            RPCMethod func;
            if (((func = (RPCMethod) obj).getResult() != null) && (func.getError() != null))
                return 3;
            else if ((func.getResult() != null) || (func.getError() != null))
                return 2;
            else
                return 1;
        } else
            return super.countChildren(obj);
    }

    protected final String describeType(Object obj) {
        if (obj instanceof RPCMethod)
            return "Method";
        else
            return super.describeType(obj);
    }

    protected final Object formatValue(Object obj) {
        // Method rows show an empty Value cell rather than a formatted value.
        if (obj instanceof RPCMethod)
            return "";
        else
            return super.formatValue(obj);
    }

}
