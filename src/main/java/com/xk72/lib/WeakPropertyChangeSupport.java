/*
 * Registers every listener with the base PropertyChangeSupport inside a WeakListenerWrapper, so
 * listeners can be garbage-collected while still registered. One wrapper is kept per listener,
 * keyed by the listener itself, so removal finds the same wrapper object that was added. Listeners
 * that are already wrappers pass through unchanged.
 */
package com.xk72.lib;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.WeakHashMap;

public class WeakPropertyChangeSupport extends PropertyChangeSupport
{
	/**
	 * WeakHashMap holds its keys weakly and each wrapper refers only weakly to its key, so a
	 * collected listener drops out of this map.
	 */
	private Map weakListeners=new WeakHashMap();
	
	public WeakPropertyChangeSupport(Object source)
	{
		super(source);
	}

	private WeakListenerWrapper wrap(PropertyChangeListener lsnr)
	{ 
		if(lsnr instanceof WeakListenerWrapper)
			return (WeakListenerWrapper)lsnr;
		WeakListenerWrapper wlsnr;
		if((wlsnr=(WeakListenerWrapper)weakListeners.get(lsnr))==null)
		{
			wlsnr=new WeakListenerWrapper(lsnr);
			weakListeners.put(lsnr, wlsnr);
		} 
		return wlsnr; 
	}

	/**
	 * Unlike wrap, this never creates a wrapper, so removing a listener that was never added does
	 * nothing.
	 */
	private WeakListenerWrapper findWrapper(PropertyChangeListener lsnr)
	{
		if(lsnr instanceof WeakListenerWrapper)
			return (WeakListenerWrapper)lsnr;
		return (WeakListenerWrapper)weakListeners.get(lsnr); 
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
	{
		super.addPropertyChangeListener(wrap(listener));
	}
	
	public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		super.addPropertyChangeListener(propertyName, wrap(listener));
	}
	
	public synchronized void removePropertyChangeListener(PropertyChangeListener lsnr)
	{
		WeakListenerWrapper wlsnr;
		if((wlsnr=findWrapper(lsnr))!=null)
			super.removePropertyChangeListener(wlsnr); 
	}
	
	public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		WeakListenerWrapper wlsnr;
		if((wlsnr=findWrapper(listener))!=null)
			super.removePropertyChangeListener(propertyName, wlsnr);
	}
}
