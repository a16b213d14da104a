/*
 * Defines a component that listens on a port, can be stopped and paused, and holds a ProxyManager
 * configuration and ProxyListener registrations. It exposes fire methods that dispatch each stage
 * of a proxied transaction to those listeners.
 */
package com.xk72.proxy;

import com.xk72.charles.ProxyManager;

import java.io.IOException;

/**
 * ProxyEventListener
 */
public interface ProxyEventListener {
	
	public boolean isRunning();

	public void listen(int port) throws IOException;
							
	public void stop() throws IOException;
	
	public boolean isPaused();

	public int getListenPort();
		
	public void addListener(ProxyListener listener);
		
	public void removeListener(ProxyListener listener);

	public ProxyManager getConfiguration();

	public void setConfiguration(ProxyManager config);
	
	/**
	 * The following methods dispatch proxy events to the registered listeners.
	 */	
	public void fireTransactionException(ProxyEvent event);
	
	/**
	 * fireReceivedRequest, fireReceivedRequestAddress, fireReceivedRequestURL and
	 * fireReceivedResponse may throw ProxyException, and fireReceivedRequestHeader may throw
	 * ProxyAbortException. The remaining fire methods declare no checked exception.
	 */
	public void	fireReceivedRequest(ProxyEvent event) throws ProxyException;
		
	public void	fireReceivedRequestAddress(ProxyEvent event) throws ProxyException;
		
	public void	fireReceivedRequestHeader(ProxyEvent event) throws ProxyAbortException;        	
	
	public void	fireReceivedRequestURL(ProxyEvent event) throws ProxyException;
	
	public void	fireReceivedResponseHeader(ProxyEvent event);
	
	public void	fireReceivingRequestBody(ProxyEvent event);
	
	public void	fireReceivingResponseBody(ProxyEvent event);
		
	public void	fireReceivedResponse(ProxyEvent event) throws ProxyException;
		
	public void	fireTransactionComplete(ProxyEvent event);

	public void	fireTransactionConnect(ProxyEvent event);  

	public void	fireCancelTransaction(ProxyEvent event);	

}
