/*
 * Tree model for the summary list of AMF method calls. The root is a "Methods" wrapper around the
 * method list, each list entry is an AMFMethod, and each method has two children holding its
 * parameters and its result. Any other value falls through to AMFTreeModel, so the nested
 * parameter and result objects expand like ordinary AMF data.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFArray;
import com.xk72.charles.gui.transaction.viewers.support.EditableValue;

final class AMFMethodListModel extends AMFTreeModel {
	public AMFMethodListModel(AMFSummaryBodyViewer$AMFMethodList methodList) {
		super(new EditableValue("Methods", methodList));
	}

	protected final String describeType(Object value) {
		if (value instanceof AMFMethod) {
			return "Method";
		} else {
			return super.describeType(value);
		}
	}

	protected final Object formatValue(Object value) {
		if (value instanceof AMFMethod) {
			return ((AMFMethod)value).getDescription();
		} else {
			return super.formatValue(value);
		}
	}

	protected final Object createChild(Object parent, int index) {
		// Children of the list are the AMFMethod objects themselves, in list order.
		if (parent instanceof AMFSummaryBodyViewer$AMFMethodList) {
			return ((AMFSummaryBodyViewer$AMFMethodList)parent).get(index);
		} else if (parent instanceof AMFMethod) {
			// countChildren reports 2 for a method, so only indices 0 and 1 are requested here.
			switch (index) {
				case 0:
					return new EditableValue("Parameters", ((AMFMethod)parent).getParameters());
				case 1:
					Object result = ((AMFMethod)parent).getResult();
					// An array result gets the plural label and the four-argument wrapper; any
					// other result, including null, is labelled "Result".
					if (result instanceof AMFArray) {
						return new EditableValue("Results", result, "", null);
					} else {
						return new EditableValue("Result", result);
					}
			}
		}

		return super.createChild(parent, index);
	}

	protected final int countChildren(Object parent) {
		if (parent instanceof AMFSummaryBodyViewer$AMFMethodList) {
			return ((AMFSummaryBodyViewer$AMFMethodList)parent).size();
		} else if (parent instanceof AMFMethod) {
			return 2;
		} else {
			return super.countChildren(parent);
		}
	}
}
