/*
 * Implements an Action whose enabled state and actionPerformed are forwarded to a delegate that
 * can be swapped at run time. It also keeps its own map of fallback values for name, icon and
 * short description. getValue prefers the delegate's non-null value and falls back to the map. The
 * action listens to its current delegate and re-fires each change with itself as the source.
 * setDelegate moves that registration and announces the enabled, NAME and SHORT_DESCRIPTION
 * changes.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.event.EventListenerList;

public final class DelegatingAction implements PropertyChangeListener, Action {

    /**
     * When null, the action reports disabled and actionPerformed does nothing.
     */
    private Action delegate;
    /**
     * Created lazily by the first addPropertyChangeListener.
     */
    private EventListenerList listeners = null;
    /**
     * Local values, consulted only when the delegate is null or returns null for a key.
     */
    private Map values;

    private DelegatingAction(String name) {
        this(name, null, null, null);
    }

    private DelegatingAction(String name, Icon icon) {
        this(name, null, icon, null);
    }

    public DelegatingAction(String name, String shortDescription) {
        this(name, null, null, shortDescription);
    }

    private DelegatingAction(String name, Icon icon, String shortDescription) {
        this(name, null, icon, shortDescription);
    }

    private DelegatingAction(String name, Action action) {
        this(null, action, null, null);
    }

    private DelegatingAction(String name, Action action, Icon icon) {
        this(name, action, icon, null);
    }

    /**
     * The other constructors all end here, and null name, icon or description values are stored as
     * null entries.
     */
    private DelegatingAction(String name, Action action, Icon icon, String shortDescription) {
        this.values = new HashMap();
        this.putValue(Action.NAME, name);
        this.delegate = action;
        this.putValue(Action.SMALL_ICON, icon);
        this.putValue(Action.SHORT_DESCRIPTION, shortDescription);
        // Registering here means the delegate's property changes reach propertyChange and are
        // re-fired.
        if (action != null)
            action.addPropertyChangeListener(this);
    }

    private DelegatingAction(Action delegate) {
        this(null, delegate);
    }

    @Override
    public final boolean isEnabled() {
        if (this.delegate != null)
            return this.delegate.isEnabled();
        else
            return false;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (this.delegate != null)
            delegate.actionPerformed(event);
    }

    @Override
    public final void putValue(String key, Object value) {
        // Fires no event and does not reach the delegate. A non-null delegate value for the same
        // key still hides this one in getValue.
        this.values.put(key, value);
    }

    @Override
    public final Object getValue(String key) {
        return lookupValue(key, this.delegate);
    }

    /**
     * Example: delegate NAME "Copy" and local NAME "Edit" give "Copy". If the delegate's NAME is
     * null, the result is "Edit".
     */
    private Object lookupValue(String key, Action delegate) {
        Object val;
        if (delegate != null) {
            val = delegate.getValue(key);
            if (val != null)
                return val;
        }
        return this.values.get(key);
    }

    @Override
    public final void setEnabled(boolean b) {
        if (this.delegate != null)
            this.delegate.setEnabled(b);
    }

    private Action getDelegate() {
        return this.delegate;
    }

    public final void setDelegate(Action newDelegate) {
        Action oldDelegate = this.delegate;
        // Detaches first, so the old delegate no longer drives this action's events.
        if (oldDelegate != null)
            oldDelegate.removePropertyChangeListener(this);
        this.delegate = newDelegate;
        if (newDelegate != null)
            newDelegate.addPropertyChangeListener(this);
        else if (oldDelegate == null)
            return;

        // Fires when either side is null or the flags differ. Example: an enabled old delegate
        // replaced by null fires true to false.
        if (newDelegate == null || oldDelegate == null || newDelegate.isEnabled() != oldDelegate.isEnabled())
            firePropertyChange(new PropertyChangeEvent(this, "enabled", oldDelegate != null ? new Boolean(oldDelegate.isEnabled()) : Boolean.FALSE, newDelegate != null ? new Boolean(newDelegate.isEnabled()) : Boolean.FALSE));

        // Only these two keys are re-announced, and they are fired without an equality check.
        fireValueChange(Action.NAME, oldDelegate);
        fireValueChange(Action.SHORT_DESCRIPTION, oldDelegate);
    }

    private void fireValueChange(String key, Action oldDelegate) {
        // The old value is resolved against the old delegate with the same local-map fallback.
        Object oldVal = lookupValue(key, oldDelegate);
        Object newVal = getValue(key);
        firePropertyChange(new PropertyChangeEvent(this, key, oldVal, newVal));
    }

    public final synchronized void addPropertyChangeListener(PropertyChangeListener pcl) {
        if (this.listeners == null)
            this.listeners = new EventListenerList();
        this.listeners.add(PropertyChangeListener.class, pcl);
    }

    public final synchronized void removePropertyChangeListener(PropertyChangeListener pcl) {
        this.listeners.remove(PropertyChangeListener.class, pcl);
    }

    private void firePropertyChange(PropertyChangeEvent event) {
        if (this.listeners == null)
            return;

        Object[] listenerList = this.listeners.getListenerList();
        // EventListenerList stores (class, listener) pairs in a flat array. Walking from the end
        // notifies the most recently added listener first.
        for (int i = listenerList.length - 2; i >= 0; i -= 2)
            if (listenerList[i] == PropertyChangeListener.class)
                ((PropertyChangeListener) listenerList[i + 1]).propertyChange(event);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // Re-wraps the event so listeners see this action, not the delegate, as the source.
        this.firePropertyChange(new PropertyChangeEvent(this, event.getPropertyName(), event.getOldValue(), event.getNewValue()));
    }
}
