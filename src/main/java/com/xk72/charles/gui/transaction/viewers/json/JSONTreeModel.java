package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.support.EditableValue;
import com.xk72.charles.gui.transaction.viewers.support.ObjectTreeTableModel;

import org.json.JSONException;
import org.json.l;

public class JSONTreeModel extends ObjectTreeTableModel {

    public JSONTreeModel(Object obj) {
        super(obj);
    }

    /**
     * Children of org.json.a are looked up by the key at the given position. Children of l are
     * labelled by index, for example "[3]". Lookup failures yield null instead of propagating.
     */
    protected Object childAt(Object value, int index) {
        if (value instanceof org.json.a) {
            try {
                String key = (String) ((org.json.a) value).c().a(index);
                Object child = ((org.json.a) value).a(key);
                return new EditableValue(key, child);
            } catch (JSONException e) {
                return null;
            }
        } else if (value instanceof l) {
            try {
                return new EditableValue("[" + index + "]", ((l) value).a(index));
            } catch (JSONException e) {
                return null;
            }
        } else
            return null;
    }

    /**
     * These counts must match the indices childAt accepts. Values that are neither type are
     * leaves.
     */
    protected int countChildren(Object value) {
        if (value instanceof org.json.a)
            return ((org.json.a) value).b();
        else if (value instanceof l)
            return ((l) value).a();
        else
            return 0;
    }

    protected String describeType(Object value) {
        if (value instanceof org.json.a)
            return "Object";
        if (value instanceof l)
            return "Array";
        // This is an identity comparison against the shared a.a instance, not an equals check.
        if (value == org.json.a.a)
            return "Null";
        return super.describeType(value);
    }

    /**
     * Container values return null, so only leaf values show text in the Value column.
     */
    protected Object formatValue(Object value) {
        if ((value instanceof org.json.a) || (value instanceof l))
            return null;
        else
            return super.formatValue(value);
    }

}
