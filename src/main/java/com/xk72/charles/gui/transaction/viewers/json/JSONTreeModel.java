package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.support.EditableValue;
import com.xk72.charles.gui.transaction.viewers.support.ObjectTreeTableModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONTreeModel extends ObjectTreeTableModel {

    public JSONTreeModel(Object root) {
        super(root);
    }

    /**
     * Children of JSONObject are looked up by the key at the given position. Children of JSONArray are
     * labelled by index, for example "[3]". Lookup failures yield null instead of propagating.
     */
    protected Object childAt(Object value, int index) {
        if (value instanceof JSONObject) {
            try {
                String key = (String) ((JSONObject) value).names().get(index);
                Object child = ((JSONObject) value).get(key);
                return new EditableValue(key, child);
            } catch (JSONException e) {
                return null;
            }
        } else if (value instanceof JSONArray) {
            try {
                return new EditableValue("[" + index + "]", ((JSONArray) value).get(index));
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
        if (value instanceof JSONObject)
            return ((JSONObject) value).length();
        else if (value instanceof JSONArray)
            return ((JSONArray) value).length();
        else
            return 0;
    }

    protected String describeType(Object value) {
        if (value instanceof JSONObject)
            return "Object";
        if (value instanceof JSONArray)
            return "Array";
        // This is an identity comparison against the shared JSONObject.NULL instance, not an equals check.
        if (value == JSONObject.NULL)
            return "Null";
        return super.describeType(value);
    }

    /**
     * Container values return null, so only leaf values show text in the Value column.
     */
    protected Object formatValue(Object value) {
        if ((value instanceof JSONObject) || (value instanceof JSONArray))
            return null;
        else
            return super.formatValue(value);
    }

}
