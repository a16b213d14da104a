/*
 * Delivers one event to each listener in a list, in list order, by passing each pair to an
 * EventInvoker; SingleThreadedEventDispatcher queues these tasks as Runnables.
 */
package com.xk72.lib;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

final class EventDeliveryTask implements Runnable
{
	private EventObject event;
	private EventInvoker invoker;
	private List listeners;
	
	public EventDeliveryTask(EventObject evt, EventInvoker inv, List lst)
	{
		event=evt;
		invoker=inv;
		listeners=lst;
	}
	
	public final void run()
	{ 
		// An exception thrown for one listener skips the listeners after it.
		for(int i=0, l=listeners.size(); i<l; ++i)
		{
			EventListener listener=(EventListener)listeners.get(i);
			invoker.invoke(listener, event); 
		} 
	}
	
	public final String toString() { return "event from "+event.getSource(); }
}
