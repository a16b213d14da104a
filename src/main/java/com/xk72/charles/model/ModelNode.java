/*
 * Base for a tree of model nodes in which each node has at most one parent, an optional list of
 * children and an optional map of serializable properties. Adding or removing a child, or a
 * subclass firing a change, notifies the node's own listeners first. It then walks up the parent
 * chain, notifying each ancestor's descendant listeners. All dispatch goes through one shared
 * static dispatcher, whose monitor also guards every node's listener lists. Children and
 * properties are created lazily, and listener lists are transient.
 */
package com.xk72.charles.model;

import com.xk72.lib.EventDispatcher;
import com.xk72.lib.EventInvoker;
import com.xk72.lib.SingleThreadedEventDispatcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ModelNode implements Serializable {
	private static final long serialVersionUID = -4687613433043344656L;

	/**
	 * Null means no child has been added yet; addChild creates the list on first use.
	 */
	protected List children;
	protected ModelNode parent;

	/**
	 * Transient, so null after deserialization; the add methods recreate the lists when needed.
	 */
	private transient ArrayList listeners;
	private transient ArrayList descendantListeners;
	
	/**
	 * Shared by all nodes; its monitor guards the listener lists of every node.
	 */
	private static EventDispatcher eventDispatcher = new SingleThreadedEventDispatcher();
	private Map properties;
	
	private static EventInvoker childAddedNotifier = new ModelChildAddedDispatcher();
	private static EventInvoker childRemovedNotifier = new ModelChildRemovedDispatcher();
	private static EventInvoker changedNotifier = new ModelChangedDispatcher();
	
	private static EventInvoker descendantChildAddedNotifier = new ModelDescendantAddedDispatcher();
	private static EventInvoker descendantChildRemovedNotifier = new ModelDescendantRemovedDispatcher();
	private static EventInvoker descendantChangedNotifier = new ModelDescendantChangedDispatcher();
	
	/**
	 * Gives a shallow copy its own children list and property map so that later changes do not
	 * reach the original. The child nodes themselves are still shared, and listeners are dropped,
	 * so the copy starts with none.
	 */
	protected void deepClone() {
		if (children != null) {
			children = new ArrayList(children);
		}
		if (properties != null) {
			properties = new HashMap(properties);
		}
		listeners = null;
		descendantListeners = null;
	}

	public synchronized void addChild(ModelNode iNode) {
		if (children == null) {
			children = new ArrayList();
		}
		// The check uses equals, so adding a node already present does nothing and fires no event.
		if (!children.contains(iNode)) {
			children.add(iNode);
			// iNode must have no parent yet, or setParent throws IllegalStateException.
			iNode.setParent(this);
			
			ModelEvent modelEvent = new ModelEvent(this);
			modelEvent.setSubject(iNode);
			fireModelListenerModelChildAdded(modelEvent);
		}
	}
	
	/**
	 * A non-null parent is accepted only when none is held, while null always clears it, so a node
	 * must be detached before it can move.
	 */
	protected void setParent(ModelNode iParent) {
		if (iParent != null) {
			if (parent == null) {
				parent = iParent;
			} else {
				throw new IllegalStateException("ModelNode may only have one parent");
			}
		} else {
			if (parent != null) {
				parent = null;
			}
		}
	}

	public synchronized boolean removeChild(ModelNode iNode) {
		if (children != null) {
			boolean removed = children.remove(iNode);
			if (removed) {
				iNode.setParent(null);
				
				ModelEvent modelEvent = new ModelEvent(this);
				modelEvent.setSubject(iNode);
				fireModelListenerModelChildRemoved(modelEvent);
			}
			return removed;
		} else {
			return false;
		}
	}

	/**
	 * Clears depth-first: each child's subtree is emptied before the child is removed, so removal
	 * events fire bottom-up. The lock is held only while picking the first child, not across clear
	 * and removeChild, which fire events.
	 */
	public void clear() {
		if (children != null) {
			while (true) {
			  ModelNode child;
			  synchronized (this) {
		      if (children.isEmpty()) {
		        break;
		      }
		      child = (ModelNode) children.get(0);
			  }
			  child.clear();
        removeChild(child);
			}
		}
	}
	
	/**
	 * Clears the subtree, then detaches this node, which fires a child-removed event on its former
	 * parent.
	 */
	public void remove() {
		clear();
		if (parent != null) {
		  parent.removeChild(this);
		}
	}

	public synchronized int size() {
		if (children != null) {
			return children.size();
		} else {
			return 0;
		}
	}

	public synchronized boolean isEmpty() {
		if (children != null) {
			return children.isEmpty();
		} else {
			return true;
		}
	}
	
	public abstract String toString();
	
  @SuppressWarnings("unchecked")
	public synchronized List getChildren() {
		if (children != null) {
			return Collections.unmodifiableList(children);
		} else {
			return Collections.EMPTY_LIST;
		}
	}

	public ModelNode getParent() {
		return parent;
	}

	public void addModelListener(ModelListener iListener) {
		synchronized (eventDispatcher) {
			if (listeners == null) {
				listeners = new ArrayList();
			}
			listeners.add(iListener);
		}
	}

	public void removeModelListener(ModelListener iListener) {
		synchronized (eventDispatcher) {
			if (listeners != null) {
				listeners.remove(iListener);
			}
		}
	}
	
	public void addModelDescendantListener(ModelDescendantListener iListener) {
		synchronized (eventDispatcher) {
			if (descendantListeners == null) {
				descendantListeners = new ArrayList();
			}
			descendantListeners.add(iListener);
		}
	}

	public void removeModelDescendantListener(ModelDescendantListener iListener) {
		synchronized (eventDispatcher) {
			if (descendantListeners != null) {
				descendantListeners.remove(iListener);
			}
		}
	}
	
	protected void fireModelListenerModelChildAdded(ModelEvent event) {
		synchronized(eventDispatcher) {
			eventDispatcher.dispatch(event, childAddedNotifier, listeners);
		}
		
		// The parent is read once into a local so that a concurrent setParent(null) between the
		// check and the call cannot cause a NullPointerException.
		ModelNode parentCheck = parent;
		if (parentCheck != null) {
			parentCheck.notifyDescendantChildAdded(event);
		}
	}
	
	protected void fireModelListenerModelChildRemoved(ModelEvent event) {
		synchronized(eventDispatcher) {
			eventDispatcher.dispatch(event, childRemovedNotifier, listeners);
		}
		
		ModelNode parentCheck = parent;
		if (parentCheck != null) {
			parentCheck.notifyDescendantChildRemoved(event);
		}
	}
	
	protected void fireModelListenerModelChanged(ModelEvent event) {
		synchronized(eventDispatcher) {
			eventDispatcher.dispatch(event, changedNotifier, listeners);
		}
		
		ModelNode parentCheck = parent;
		if (parentCheck != null) {
			parentCheck.notifyDescendantChanged(event);
		}
	}
	
	/**
	 * Recurses to the root. For a child added under C in the chain A, B, C, the same event object
	 * reaches C's own listeners, then B's and finally A's descendant listeners.
	 */
	private void notifyDescendantChildAdded(ModelEvent event) {
		synchronized(eventDispatcher) {
			eventDispatcher.dispatch(event, descendantChildAddedNotifier, descendantListeners);
		}
		
		ModelNode parentCheck = parent;
		if (parentCheck != null) {
			parentCheck.notifyDescendantChildAdded(event);
		}
	}
	
	private void notifyDescendantChildRemoved(ModelEvent event) {
		synchronized(eventDispatcher) {
			eventDispatcher.dispatch(event, descendantChildRemovedNotifier, descendantListeners);
		}
		
		ModelNode parentCheck = parent;
		if (parentCheck != null) {
			parentCheck.notifyDescendantChildRemoved(event);
		}
	}
	
	private void notifyDescendantChanged(ModelEvent event) {
		synchronized(eventDispatcher) {
			eventDispatcher.dispatch(event, descendantChangedNotifier, descendantListeners);
		}
		
		ModelNode parentCheck = parent;
		if (parentCheck != null) {
			parentCheck.notifyDescendantChanged(event);
		}
	}
	
	/**
	 * The map is created on the first put, and a repeated key replaces the earlier value.
	 */
	public void putProperty(String iKey, Serializable iValue) {
		if (properties == null) {
			properties = new HashMap();
		}
		properties.put(iKey, iValue);
	}
	
	/**
	 * Returns null both for a missing key and when no property was ever set.
	 */
	public Serializable getProperty(String iKey) {
		if (properties != null) {
			return (Serializable) properties.get(iKey);
		} else {
			return null;
		}
	}
	
	public void removeProperty(String iKey) {
		if (properties != null) {
			properties.remove(iKey);
		}
	}
	
	/**
	 * Read-only view of the live map; it is empty when no property was ever set.
	 */
	public Map getProperties() {
		if (properties != null) {
			return Collections.unmodifiableMap(properties);
		} else {
			return Collections.EMPTY_MAP;
		}
	}
	
}
