/*
 * Adds editing to the AMF viewer's tree model. Value cells in column 2 accept edits for scalar,
 * container, string, number, boolean and typed-object values, and key cells in column 0 accept
 * edits only on editable map entries. setValueAt either applies the edit through the node's
 * ValueAccessor or renames a typed object's class. Conversion failures are reported through the
 * application context instead of being thrown.
 */
package com.xk72.charles.gui.transaction.editors.amf;

import com.xk72.amf.AMFContainer;
import com.xk72.amf.AMFScalar;
import com.xk72.amf.AMFTypedObject;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.editors.EditorException;
import com.xk72.charles.gui.transaction.viewers.support.MapEntryEditor;
import com.xk72.charles.gui.transaction.viewers.support.ValueAccessor;

import java.text.ParseException;

public final class AMFTreeModel extends com.xk72.charles.gui.transaction.viewers.amf.AMFTreeModel {
    public AMFTreeModel(Object root) {
        super(root);
    }

    @Override
    public final boolean isCellEditable(Object node, int column) {
        // Only ValueAccessor nodes are ever editable; column 1, and any node of another kind,
        // return false.
        if (node instanceof ValueAccessor) {
            if (column == 2) {
                Object value = ((ValueAccessor) node).getValue();
                if (value instanceof AMFScalar ||
                        value instanceof AMFContainer ||
                        value instanceof String ||
                        value instanceof Number ||
                        value instanceof Boolean ||
                        value instanceof AMFTypedObject) {
                    return true;
                }
            } else if (column == 0) {
                if (node instanceof MapEntryEditor) {
                    if (((MapEntryEditor) node).isEditable()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final void setValueAt(Object value, Object node, int column) {
        if (node instanceof ValueAccessor) {
            if (column == 2) {
                Object currentValue = ((ValueAccessor) node).getValue();
                // For a typed object the entered text becomes the new class name and applyValue is
                // skipped. value must be a String here, as it must in the key branch below.
                if (currentValue instanceof AMFTypedObject) {
                    ((AMFTypedObject) currentValue).getClassDefinition().setClassName((String) value);
                    return;
                }
                try {
                    ((ValueAccessor) node).applyValue(value);
                } catch (EditorException e) {
                    // A ParseException as root cause means the text did not fit the target type,
                    // and it gets a format message; any other EditorException is reported with its
                    // own message. In both cases nothing is rethrown to the table.
                    if (e.getRootCause() != null && (e.getRootCause() instanceof ParseException)) {
                        CharlesContext.getInstance().error("The value is not in the correct format: " + e.getRootCause().getMessage());
                    } else {
                        CharlesContext.getInstance().error("An error occurred updating the value: " + e.getMessage());
                    }
                }
            } else if (column == 0) {
                if (node instanceof MapEntryEditor) {
                    ((MapEntryEditor) node).setKey((String) value);
                }
            }
        }
    }
}
