/*
 * Base model for the Name, Type and Value object tree tables. Column 0 hands back the node for the
 * tree renderer, while the other two columns unwrap EditableValue wrappers and either use a
 * wrapper's own override or ask describeType and formatValue about the final value. getChild and
 * getChildCount also unwrap wrappers first, so subclasses implement childAt and countChildren
 * against plain values only.
 */
package com.xk72.charles.gui.transaction.viewers.support;

import com.xk72.charles.gui.lib.treetable.TreeTableModelBase;
import com.xk72.charles.gui.lib.treetable.TreeTableNode;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;

public abstract class ObjectTreeTableModel extends TreeTableModelBase {
	public ObjectTreeTableModel(Object rootValue) {
		super(rootValue);
	}

	public final int getColumnCount() {
		return 3;
	}

	public final Class getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case 0:
				return TreeTableNode.class;
			default:
				return String.class;
		}
	}

	public final String getColumnName(int columnIndex) {
		return columnIndex == 0 ? "Name" : (columnIndex == 1 ? "Type" : "Value");
	}

	public final Object getValueAt(Object node, int columnIndex) {
		if (columnIndex == 0) return node;

		// unwrap nested editable values, preferring their own type/value overrides
		Object value = node;
		while (value != null && value instanceof EditableValue) {
			EditableValue editable = (EditableValue)value;
			// The first wrapper along the chain that carries a description or aux value wins over
			// anything deeper.
			if (columnIndex == 1 && editable.getDescription() != null) {
				return editable.getDescription();
			}

			if ((columnIndex == 2) && (editable.getAuxValue() != null)) {
				return editable.getAuxValue();
			}

			value = editable.getValue();
		}

		// A null value shows "Null" as its type and an empty value cell.
		return value != null ? (columnIndex == 1 ? describeType(value) : formatValue(value)) : (columnIndex == 1 ? "Null" : "");
	}

	protected String describeType(Object value) {
		if (value instanceof Boolean) {
			return "Boolean";
		} else if (value instanceof String) {
			return "String";
		} else if (value instanceof Integer) {
			return "Integer";
		} else if (value instanceof Number) {
			return "Number";
		} else if (value instanceof Date) {
			return "Date";
		} else {
			// Unknown types show their fully qualified class name.
			return value.getClass().getName();
		}
	}

	protected Object formatValue(Object value) {
		if (value instanceof Number) {
			// NaN is returned as fixed text rather than the DecimalFormat symbol for it.
			if (value instanceof Double && ((Double)value).isNaN()) {
				return "NaN";
			}

			// Numbers print in full with no grouping and no trailing zeros: 1234567 gives
			// "1234567" and 3.0 gives "3".
			DecimalFormat formatter = new DecimalFormat();
			formatter.setMinimumFractionDigits(0);
			formatter.setMaximumFractionDigits(Integer.MAX_VALUE);
			formatter.setMinimumIntegerDigits(1);
			formatter.setMaximumIntegerDigits(Integer.MAX_VALUE);
			formatter.setGroupingUsed(false);

			return formatter.format(value);
		} else if (value instanceof Collection) {
			// Collections show no value text; their items appear as child rows.
			return null;
		}

		return value.toString();
	}

	public final Object getChild(Object parent, int index) {
		Object value = parent;
		// Wrappers are unwrapped here so a wrapper and its value have the same children.
		while (value instanceof EditableValue) {
			value = ((EditableValue)value).getValue();
		}

		return childAt(value, index);
	}

	protected abstract Object childAt(Object parent, int index);

	public final int getChildCount(Object parent) {
		Object value = parent;
		while (value instanceof EditableValue) {
			value = ((EditableValue)value).getValue();
		}

		return countChildren(value);
	}

	protected abstract int countChildren(Object parent);
}
