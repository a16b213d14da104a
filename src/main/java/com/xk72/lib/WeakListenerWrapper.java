/*
 * Forwards property change events to a listener held only through a weak reference, so this
 * wrapper does not keep it reachable; once it is collected, events are silently dropped.
 */
package com.xk72.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public final class WeakListenerWrapper implements PropertyChangeListener
{
	private WeakReference target;
	
	public WeakListenerWrapper(PropertyChangeListener target)
	{
		this.target=new WeakReference(target);
	}
	
	public final void propertyChange(PropertyChangeEvent event)
	{
		PropertyChangeListener tgt;
		if((tgt=(PropertyChangeListener)target.get())!=null)
			tgt.propertyChange(event);
	}
}
