/*
 * Implements every ProxyListener callback as an empty method, so a subclass overrides only the
 * events it handles. None of the bodies throws, but several declare ProxyException or
 * ProxyAbortException, which lets overrides throw them.
 */
package com.xk72.proxy;

public class ProxyAdapter implements ProxyListener
{
    public void transactionConnect(ProxyEvent evt) { }
    public void receivedRequestAddress(ProxyEvent event) throws ProxyException { }
    public void receivedRequestURL(ProxyEvent event) throws ProxyException { }
    public void receivedRequest(ProxyEvent event) throws ProxyException { }
    public void receivedRequestHeader(ProxyEvent evt) throws ProxyAbortException { }
    public void receivedResponse(ProxyEvent evt) throws ProxyException { }
    public void receivedResponseHeader(ProxyEvent evt) { }
    public void receivingRequestBody(ProxyEvent evt) { }
    public void receivingResponseBody(ProxyEvent evt) { }
    public void transactionException(ProxyEvent evt) { }
    public void transactionComplete(ProxyEvent evt) { }
    public void cancelTransaction(ProxyEvent evt) { }
}
