/*
 * Acts as one composite listener that passes each event on to its listeners in list order.
 * Registration is copy-on-write under the instance lock, while dispatch is unsynchronized. Each
 * dispatch method reads the listeners field once and iterates that snapshot, so a listener added
 * or removed during an event only sees later events. If one listener throws, the exception
 * propagates and the rest of that snapshot is not called for the event.
 */
package com.xk72.proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * ProxyListenerGroup: forwards every proxy event to each registered listener.
 * The listener list is replaced, not modified, when listeners are added or removed.
 */
public class ProxyListenerGroup implements ProxyListener {
	
	/**
	 * Treated as fixed once assigned: addListener and removeListener build a new list and assign
	 * it instead of editing this one.
	 */
	protected List listeners = new ArrayList();
		
	public synchronized void addListener(ProxyListener listener) {
		// Copying before assigning leaves any dispatch already iterating the old list undisturbed.
		// Duplicates are not checked, so a listener added twice receives every event twice.
		ArrayList newListeners = new ArrayList(listeners);
		newListeners.add(listener);
		this.listeners = newListeners;
	}
	
	public final synchronized void removeListener(ProxyListener listener) {
		ArrayList newListeners = new ArrayList(listeners);
		// ArrayList.remove(Object) drops only the first equal entry, so a listener added twice
		// stays registered once. Removing an absent listener still replaces the list with an equal
		// copy.
		newListeners.remove(listener);
		listeners = newListeners;
	}
	
	private boolean containsListener(ProxyListener listener) {
		return listeners.contains(listener);
	}
				                           		
	public void transactionComplete(ProxyEvent event) {
		// Reading the field into a local fixes the snapshot for the whole loop, so a concurrent
		// addListener or removeListener affects only later calls.
		List lst = listeners;
		
		for (int i = 0; i < lst.size(); i++) {
			ProxyListener listener = (ProxyListener)lst.get(i);
			listener.transactionComplete(event);		
		}
	}
	
	public void transactionConnect(ProxyEvent event) {
		List lst = listeners;
		
		for (int i = 0; i < lst.size(); i++) {
			ProxyListener listener = (ProxyListener)lst.get(i);
			listener.transactionConnect(event);		
		}
	}

	public void cancelTransaction(ProxyEvent event) {
		List lst = listeners;
		
		for (int i = 0; i < lst.size(); i++) {
			ProxyListener listener = (ProxyListener)lst.get(i);
			listener.cancelTransaction(event);		
		}
	}
	
	/**
	 * A ProxyException from one listener ends the loop, so listeners after it are skipped for this
	 * event.
	 */
	public void receivedRequest(ProxyEvent event) throws ProxyException {
		List lst = listeners;
		
		for (int i = 0; i < lst.size(); i++) {
			ProxyListener listener = (ProxyListener)lst.get(i);
			listener.receivedRequest(event);		
		}
	}

	public void receivedRequestAddress(ProxyEvent event) throws ProxyException {
		List lst = listeners;
		
		for (int i = 0; i < lst.size(); i++) {
			ProxyListener listener = (ProxyListener)lst.get(i);
			listener.receivedRequestAddress(event);		
		}
	}

	public void receivedRequestHeader(ProxyEvent event) throws ProxyAbortException {
		List lst = listeners;
		
		for (int i = 0; i < lst.size(); i++) {
			ProxyListener listener = (ProxyListener)lst.get(i);
			listener.receivedRequestHeader(event);		
		}
	}

	public void receivedRequestURL(ProxyEvent event) throws ProxyException {
		List lst = listeners;
		
		for (int i = 0; i < lst.size(); i++) {
			ProxyListener listener = (ProxyListener)lst.get(i);
			listener.receivedRequestURL(event);		
		}
	}

	public void receivedResponse(ProxyEvent event) throws ProxyException {
		List lst = listeners;
		
		for (int i = 0; i < lst.size(); i++) {
			ProxyListener listener = (ProxyListener)lst.get(i);
			listener.receivedResponse(event);		
		}
	}

	public void receivedResponseHeader(ProxyEvent event) {
		List lst = listeners;
		
		for (int i = 0; i < lst.size(); i++) {
			ProxyListener listener = (ProxyListener)lst.get(i);
			listener.receivedResponseHeader(event);		
		}
	}

	public void receivingRequestBody(ProxyEvent event) {
		List lst = listeners;
		
		for (int i = 0; i < lst.size(); i++) {
			ProxyListener listener = (ProxyListener)lst.get(i);
			listener.receivingRequestBody(event);		
		}
	}

	public void receivingResponseBody(ProxyEvent event) {
		List lst = listeners;
		
		for (int i = 0; i < lst.size(); i++) {
			ProxyListener listener = (ProxyListener)lst.get(i);
			listener.receivingResponseBody(event);		
		}
	}

	public void transactionException(ProxyEvent event) {
		List lst = listeners;
		
		for (int i = 0; i < lst.size(); i++) {
			ProxyListener listener = (ProxyListener)lst.get(i);
			listener.transactionException(event);		
		}	
	}
	
}
