/*
 * Callback that hands one event to one listener, as the implementer decides.
 */
package com.xk72.lib;

import java.util.EventListener;
import java.util.EventObject;

public interface EventInvoker
{
	public void invoke(EventListener listener, EventObject event);
}
