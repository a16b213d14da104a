/*
 * Contract to queue commands and deliver an event to listeners via an invoker.
 */
package com.xk72.lib;

import java.util.EventObject;
import java.util.List;

public interface EventDispatcher
{
	public void enqueue(Runnable cmd);
	public void dispatch(EventObject evt, EventInvoker invkr, List lsnrs);
}
