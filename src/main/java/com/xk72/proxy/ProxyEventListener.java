package com.xk72.proxy;

import com.xk72.charles.ProxyManager;

import java.io.IOException;

/**
 * ProxyEventListener
 */
public interface ProxyEventListener {
	
	public boolean isRunning();

	/**
	 * Opens the listener on the given port; getListenPort reports the port.
	 */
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
	public void transactionException2(ProxyEvent event);
	
	/**
	 * These dispatch methods mirror ProxyListener. Only the request, URL, address and
	 * response-received events declare ProxyException; the request-header event declares
	 * ProxyAbortException.
	 */
	public void	receivedRequest2(ProxyEvent event) throws ProxyException;
		
	public void	receivedRequestAddress2(ProxyEvent event) throws ProxyException;
		
	public void	receivedRequestHeader2(ProxyEvent event) throws ProxyAbortException;        	
	
	public void	receivedRequestURL2(ProxyEvent event) throws ProxyException;
	
	public void	receivedResponseHeader2(ProxyEvent event);
	
	public void	receivingRequestBody2(ProxyEvent event);
	
	public void	receivingResponseBody2(ProxyEvent event);
		
	public void	receivedResponse2(ProxyEvent event) throws ProxyException;
		
	public void	transactionComplete2(ProxyEvent event);

	public void	transactionConnect2(ProxyEvent event);  

	public void	cancelTransaction2(ProxyEvent event);	

}
