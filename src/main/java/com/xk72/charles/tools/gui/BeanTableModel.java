/*
 * Table model over a list of beans, with one column per named property, read and written through
 * reflection. A boolean property gives a Boolean column and any other property gives a String
 * column. Only Boolean columns are editable, so the other values appear as their toString text. A
 * table edit writes through the setter and marks the model dirty. newRow makes a blank bean with
 * the row class's no-argument constructor.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.List;

/**
 * Rows are beans of one class; each column shows one bean property. Boolean columns are ticked in
 * the table, the others are edited in the row form.
 */
public class BeanTableModel extends AbstractRowsTableModel {

    private final Class rowClass;
    private final String[] columns;
    private final PropertyDescriptor[] properties;

    public BeanTableModel(List rows, Class rowClass, String[] columns, String[] properties) {
        super(rows);
        this.rowClass = rowClass;
        this.columns = columns;
        this.properties = new PropertyDescriptor[properties.length];
        try {
            for (int i = 0; i < properties.length; i++) {
                // Each name must resolve to a getter and setter pair on rowClass; otherwise
                // construction fails with IllegalArgumentException.
                this.properties[i] = new PropertyDescriptor(properties[i], rowClass);
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int column) {
        return columns[column];
    }

    public Class getColumnClass(int column) {
        Class type = properties[column].getPropertyType();
        return type == boolean.class ? Boolean.class : String.class;
    }

    public boolean isCellEditable(int row, int column) {
        return getColumnClass(column) == Boolean.class;
    }

    public Object getValueAt(int row, int column) {
        try {
            Object value = properties[column].getReadMethod().invoke(rows.get(row));
            // null and Boolean values pass through unchanged, and anything else becomes text; an
            // Integer 8080 is shown as "8080".
            return value == null || value instanceof Boolean ? value : value.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void setValueAt(Object value, int row, int column) {
        try {
            properties[column].getWriteMethod().invoke(rows.get(row), value);
            // The model is marked dirty only after the setter has succeeded.
            setDirty();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public Object newRow() {
        try {
            // Needs an accessible no-argument constructor; any failure becomes
            // IllegalStateException.
            return rowClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
