/*
 * Maps decoded AMF data onto the three-column object tree. countChildren and createChild decide,
 * per AMF type, how many rows a value has and what wraps each one: messages split into header and
 * body, body and header parts expose fixed bean properties, mixed arrays expose their keys, lists
 * expose indexed items, and references show the children of what they point to. childAt caches the
 * created children so that every lookup of the same parent and index returns the same node.
 * findTreePath walks those cached nodes to locate a value, which is how a reference can be
 * resolved to its row.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFArray;
import com.xk72.amf.AMFBodyPart;
import com.xk72.amf.AMFElement;
import com.xk72.amf.AMFExternalizedObject;
import com.xk72.amf.AMFHeaderPart;
import com.xk72.amf.AMFMessage;
import com.xk72.amf.AMFMixedArray;
import com.xk72.amf.AMFReference;
import com.xk72.amf.AMFReferenceTarget;
import com.xk72.amf.AMFStream;
import com.xk72.amf.AMFTypedObject;
import com.xk72.amf.AMFValue;
import com.xk72.charles.gui.transaction.viewers.support.EditableValue;
import com.xk72.charles.gui.transaction.viewers.support.ListItemEditor;
import com.xk72.charles.gui.transaction.viewers.support.MapEntryEditor;
import com.xk72.charles.gui.transaction.viewers.support.BeanPropertyEditor;
import com.xk72.charles.gui.transaction.viewers.support.ObjectTreeTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreePath;

public class AMFTreeModel extends ObjectTreeTableModel {
	/**
	 * Keyed by parent identity, holding one slot per child index; nothing is ever removed.
	 */
	private Map childCache = new IdentityHashMap();

	public AMFTreeModel(Object rootValue) {
		super(rootValue);
	}

	/**
	 * The search starts below the root, so the root itself never matches; a null result means the
	 * value was not found.
	 */
	public final TreePath findTreePath(Object value) {
		List path = this.searchPath(this.getRoot(), value, new HashSet());

		if (path != null) {
			Object[] pathObjects = new Object[path.size()];
			// The search list is deepest first, so it is reversed: a found list [leaf, part, root]
			// becomes the path root, part, leaf.
			for (int i = 0; i < pathObjects.length; ++i) {
				pathObjects[i] = path.get(path.size() - i - 1);
			}

			return new TreePath(pathObjects);
		} else {
			return null;
		}
	}

	// returns the nodes from the match up to value (deepest first), or null if not found
	private List searchPath(Object value, Object target, Set searched) {
		// Once a node is recorded here it is not descended into again, so shared or looping
		// references do not recurse forever.
		searched.add(value);

		int numChildren = getChildCount(value);
		for (int i = 0; i < numChildren; ++i) {
			Object child = getChild(value, i);

			Object object = child;
			// A wrapper row is compared by the value it holds, since the target is a raw AMF
			// object.
			if (object instanceof EditableValue) {
				object = ((EditableValue)object).getValue();
			}

			if (object != target) {
				// An externalized object also matches when its inner data is the target, so a
				// reference to that data finds the row of the externalized object.
				if (object instanceof AMFExternalizedObject) {
					object = ((AMFExternalizedObject)object).getData();
				}
			}

			if (object == target) {
				List path = new ArrayList();
				path.add(child);
				path.add(value);
				return path;
			} else if (!searched.contains(child)) {
				// On a hit deeper down, this node is appended, building the list from the match
				// back toward the start node.
				List subPath = searchPath(child, target, searched);

				if (subPath != null) {
					subPath.add(value);
					return subPath;
				}
			}
		}

		return null;
	}

	protected String describeType(Object value) {
		if (value instanceof AMFElement) {
			return ((AMFElement)value).getType();
		} else if (value instanceof AMFStream) {
			return "Stream";
		} else if (value instanceof AMFMessage) {
			return "Message";
		} else if (value instanceof AMFBodyPart) {
			return "Body Part";
		} else if (value instanceof AMFHeaderPart) {
			return "Header Part";
		} else if (value instanceof Collection) {
			return "";
		} else {
			return super.describeType(value);
		}
	}

	protected Object formatValue(Object value) {
		if (value instanceof AMFTypedObject) {
			return ((AMFTypedObject)value).getName();
		} else if (value instanceof AMFBodyPart) {
			return null;
		} else if (value instanceof AMFHeaderPart) {
			return null;
		} else if (value instanceof AMFMessage) {
			return null;
		} else if (value instanceof AMFArray) {
			return null;
		} else if (value instanceof AMFValue) {
			return null;
		} else if (value instanceof AMFReference) {
			AMFReferenceTarget target = ((AMFReference)value).getReferencee();
			// A reference is shown as the object it points to, formatted by the same rules; an
			// unresolved reference falls back to the base formatting.
			return target != null ? formatValue(target) : super.formatValue(value);
		} else {
			return super.formatValue(value);
		}
	}

	// children are created once per parent and index, then reused
	protected final Object childAt(Object parent, int index) {
		Object[] cachedObjects = (Object[])childCache.get(parent);
		if (cachedObjects == null) {
			// The slot array takes its length from the child count at the first lookup of this
			// parent.
			cachedObjects = new Object[getChildCount(parent)];
			childCache.put(parent, cachedObjects);
		}

		// A null result from createChild is not stored in any way that differs from an empty slot,
		// so such a child is rebuilt on every access.
		if (cachedObjects[index] == null) {
			cachedObjects[index] = createChild(parent, index);
		}

		return cachedObjects[index];
	}

	protected Object createChild(Object parent, int index) {
		if (parent instanceof AMFMessage) {
			switch (index) {
				case 0:
					return new EditableValue("Header", ((AMFMessage)parent).getHeaders());
				case 1:
					return new EditableValue("Body", ((AMFMessage)parent).getBodies());
				default:
					return null;
			}
		} else if (parent instanceof AMFBodyPart) {
			switch (index) {
				case 0:
					return new BeanPropertyEditor("Target", parent, "target");
				case 1:
					return new BeanPropertyEditor("Response", parent, "response");
				default:
					// Any index past 1 yields the content row; countChildren reports 3 for a body
					// part, so only index 2 gets here in practice.
					return new BeanPropertyEditor("Content", parent, "data");
			}
		} else if (parent instanceof AMFHeaderPart) {
			switch (index) {
				case 0:
					return new BeanPropertyEditor("Name", parent, "name");
				case 1:
					return new BeanPropertyEditor("Must Understand", parent, "mustUnderstand");
				default:
					return  new BeanPropertyEditor("Content", parent, "content");
			}
		} else if (parent instanceof AMFMixedArray) {
			boolean editable = true;

			// An externalized object whose data is an array shows that array's rows directly;
			// other data is shown as a single unnamed row.
			if (parent instanceof AMFExternalizedObject) {
				Object data = ((AMFExternalizedObject)parent).getData();

				if (data instanceof AMFArray) {
					return getChild(data, index);
				} else {
					return new EditableValue("", data);
				}
			}

			// Entries of a typed object with a non-dynamic class definition are shown read-only;
			// all other mixed array entries can be edited.
			if (parent instanceof AMFTypedObject && !((AMFTypedObject)parent).getClassDefinition().isDynamic()) {
				editable = false;
			}

			// Keys are taken by index from the ordered key list, so row order matches
			// getKeysInOrder.
			String key = (String)((AMFMixedArray)parent).getKeysInOrder().get(index);

			return new MapEntryEditor(key, (AMFMixedArray)parent, editable);
		} else if (parent instanceof List) {
			// List items are labelled by position, for example index 3 becomes "[3]".
			return new ListItemEditor("[" + index + "]", (List)parent, index);
		} else if (parent instanceof AMFReference) {
			// A reference borrows its target's children, so expanding it looks the same as
			// expanding the target.
			return getChild(((AMFReference)parent).getReferencee(), index);
		} else {
			return null;
		}
	}

	protected int countChildren(Object parent) {
		if (parent instanceof AMFMessage) {
			return 2;
		} else if (parent instanceof AMFBodyPart) {
			return 3;
		} else if (parent instanceof AMFHeaderPart) {
			return 3;
		} else if (parent instanceof AMFArray) {
			// The externalized check must sit inside the array branch so its count matches
			// createChild: the inner array's count, or 1 for any other data.
			if (parent instanceof AMFExternalizedObject) {
				Object data = ((AMFExternalizedObject)parent).getData();

				if (data instanceof AMFArray) {
					return this.getChildCount(data);
				} else {
					return 1;
				}
			}

			return ((AMFArray)parent).size();
		} else if (parent instanceof Collection) {
			// Arrays are handled above, so this counts other collections, such as the header and
			// body lists of a message.
			return ((Collection)parent).size();
		} else if (parent instanceof AMFReference) {
			AMFReferenceTarget referencee = ((AMFReference)parent).getReferencee();
			if (referencee != null) {
				return getChildCount(referencee);
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}
}
