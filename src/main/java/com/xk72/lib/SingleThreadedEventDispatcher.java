/*
 * Runs queued commands one at a time, in arrival order, on a daemon thread that the constructor
 * starts; callers add work under this object's lock and notify that thread.
 */
package com.xk72.lib;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public final class SingleThreadedEventDispatcher implements EventDispatcher, Runnable
{
	private Thread thread;

	private List queue=new ArrayList();
	
	public SingleThreadedEventDispatcher()
	{
		super();
		thread=new Thread(this, "SingleThreadedEventDispatcher");
		thread.setDaemon(true);
		thread.start();
	}
	
	public final void dispatch(EventObject evt, EventInvoker invkr, List lsnrs)
	{
		if(lsnrs!=null)
		{
			// Copying the listeners means later changes to the caller's list don't alter this
			// delivery; a null list queues nothing.
			Runnable cmd=new EventDeliveryTask(evt, invkr, new ArrayList(lsnrs));
			synchronized(this)
			{
				queue.add(cmd);
				notify(); 
			}
		} 
	}
	
	public final void enqueue(Runnable cmd)
	{ 
		synchronized(this)
		{
			queue.add(cmd);
			notify(); 
		}
	}

	public final void run()
	{ 
		while(thread!=null)
		{
			Runnable cmd;
			synchronized(this)
			{
				while(queue.isEmpty() && thread!=null)
				{
					try { wait(); }
					catch(InterruptedException ex) {}
				} 
                
				if(queue.isEmpty())
					continue;
                
				cmd=(Runnable)queue.remove(0); 
			}
			
			// Runs outside the lock so callers can queue more work meanwhile; a RuntimeException
			// is logged and the loop goes on to the next command.
			try
			{
				cmd.run();
			}
			catch(RuntimeException ex)
			{
				System.err.println("RuntimeException in EventDispatcher for "+cmd+": "+ex);
				ex.printStackTrace();
			} 
		}
	}
}
