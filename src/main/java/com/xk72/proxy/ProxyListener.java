/*
 * Callbacks for the stages of one proxied transaction, each given the ProxyEvent describing it.
 * Only the request address, URL, header, request and response callbacks may throw, and the request
 * header callback may throw only ProxyAbortException.
 */
package com.xk72.proxy;

import java.util.EventListener;

public interface ProxyListener extends EventListener
{
	public void transactionConnect(ProxyEvent e);
	public void receivedRequestAddress(ProxyEvent event) throws ProxyException;
	public void receivedRequestURL(ProxyEvent event) throws ProxyException;
	public void receivedRequestHeader(ProxyEvent evt) throws ProxyAbortException;
	public void receivedRequest(ProxyEvent evt) throws ProxyException;
	public void receivingRequestBody(ProxyEvent evt);
	public void receivedResponseHeader(ProxyEvent evt);
	public void receivingResponseBody(ProxyEvent evt);
	public void receivedResponse(ProxyEvent evt) throws ProxyException;
	public void transactionComplete(ProxyEvent evt);
	public void transactionException(ProxyEvent evt);
	public void cancelTransaction(ProxyEvent evt);
}
