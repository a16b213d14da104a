/*
 * Builds an edit form for one bean from parallel arrays of labels and property names, then moves
 * values between that bean and the form. The constructor resolves each name to a
 * PropertyDescriptor and creates its control, so properties, labels and fields share indexes.
 * setValue keeps the row and loads the fields from it. preSave parses every field to report input
 * errors before super.preSave. save then writes each parsed field back into the kept row through
 * its setter.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.settings.SettingsException;

import java.awt.Component;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Form for one row bean: a tick box for each boolean property and a text field for the others.
 * Empty text stores null (or 0 for an int).
 */
public class BeanFormPanel extends AbstractSettingsFormPanel {

    private final String[] labels;
    private final PropertyDescriptor[] properties;
    private final JComponent[] fields;
    private Object value;

    public BeanFormPanel(CharlesContext ctx, String title, Component parent, Class rowClass, String[] labels, String[] properties) {
        super(ctx, title, parent);
        // Two columns, right-aligned labels and growing fields; "wrap 2" starts a new row after
        // every second component.
        setLayout(new MigLayout("wrap 2", "[right][fill,grow]"));
        this.labels = labels;
        this.properties = new PropertyDescriptor[properties.length];
        this.fields = new JComponent[properties.length];
        for (int i = 0; i < properties.length; i++) {
            try {
                // The name must resolve to a getter and setter on rowClass by bean naming;
                // otherwise construction fails with IllegalArgumentException.
                this.properties[i] = new PropertyDescriptor(properties[i], rowClass);
            } catch (IntrospectionException e) {
                throw new IllegalArgumentException(e.toString());
            }
            if (this.properties[i].getPropertyType() == boolean.class) {
                fields[i] = new JCheckBox(labels[i]);
                // "skip" leaves the label cell empty, so the tick box, which carries its own
                // label, sits in the field column.
                add(fields[i], "skip");
            } else {
                fields[i] = new JTextField(20);
                add(new JLabel(labels[i] + ":"));
                add(fields[i]);
            }
        }
    }

    /** The field of a property. */
    protected JComponent field(String property) {
        // Linear search by property name; returns null when no property has that name.
        for (int i = 0; i < properties.length; i++) {
            if (properties[i].getName().equals(property)) {
                return fields[i];
            }
        }
        return null;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object row) {
        value = row;
        try {
            for (int i = 0; i < fields.length; i++) {
                // Any reflection failure ends as IllegalStateException, including a null value
                // read from a boolean property, which fails when unboxed below.
                Object v = properties[i].getReadMethod().invoke(row);
                if (fields[i] instanceof JCheckBox) {
                    ((JCheckBox) fields[i]).setSelected(((Boolean) v).booleanValue());
                } else {
                    ((JTextField) fields[i]).setText(v != null ? v.toString() : "");
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    private Object fieldValue(int i) throws SettingsException {
        if (fields[i] instanceof JCheckBox) {
            return Boolean.valueOf(((JCheckBox) fields[i]).isSelected());
        }
        // The text is trimmed, so input of only spaces counts as empty.
        String text = ((JTextField) fields[i]).getText().trim();
        Class type = properties[i].getPropertyType();
        if (type == String.class) {
            return text.length() > 0 ? text : null;
        }
        try {
            // Any property that is not String or boolean is parsed as an Integer. Empty text gives
            // 0 for int and null otherwise; " 42 " gives 42, and "x" gives a SettingsException
            // naming that field's label.
            if (text.length() == 0) {
                return type == int.class ? Integer.valueOf(0) : null;
            }
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            throw new SettingsException(labels[i], "Please enter a valid whole number.");
        }
    }

    public boolean preSave() throws SettingsException {
        for (int i = 0; i < fields.length; i++) {
            // Results are discarded; parsing only raises the first SettingsException, and nothing
            // is written here.
            fieldValue(i);
        }
        return super.preSave();
    }

    public boolean save() {
        try {
            for (int i = 0; i < fields.length; i++) {
                // Writes into the row last passed to setValue. The fields are parsed again, and a
                // parse error here would surface as IllegalStateException, so input is checked in
                // preSave first.
                properties[i].getWriteMethod().invoke(value, fieldValue(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
        return true;
    }
}
