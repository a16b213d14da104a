/*
 * Keeps a list of ProxyListeners and passes each stage of a proxied transaction to them. Each fire
 * method first sets the event's status for that stage, then calls the matching listener method on
 * each registered listener in the order they were added, so listeners can read the stage from the
 * event. The ProxyManager in config is held here for subclasses, which use it for access checks.
 */
package com.xk72.proxy.server;

import com.xk72.charles.ProxyManager;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyEventListener;
import com.xk72.proxy.ProxyListener;

import java.util.ArrayList;

public abstract class ProxyEventDispatcher implements ProxyEventListener {
    protected ProxyManager config;
    /**
     * Transient, so Java serialization skips it; duplicates are kept, so a listener added twice is
     * called twice per event and each remove drops only one copy.
     */
    private transient ArrayList listeners = new ArrayList();

    public final ProxyManager getConfiguration() {
        return this.config;
    }

    public final void setConfiguration(ProxyManager c) {
        this.config = c;
    }

    public final synchronized void addListener(ProxyListener l) {
        listeners.add(l);
    }
    
    public final synchronized void removeListener(ProxyListener l) {
        listeners.remove(l);
    }

    /**
     * No fire method catches listener exceptions: one that throws ends the loop, later listeners
     * miss the event, and the exception goes to the caller.
     */
    public final void fireTransactionConnect(ProxyEvent event) {
        event.setStatus(ProxyEvent.STATUS_BEFORE);
        for (int i=0; i<listeners.size(); i++) {
            ((ProxyListener)listeners.get(i)).transactionConnect(event);
        }
    }    
    
    /**
     * Passes on a ProxyException from a listener, as do fireReceivedRequestURL,
     * fireReceivedRequest and fireReceivedResponse; fireReceivedRequestHeader declares
     * ProxyAbortException, and the others declare no checked exceptions.
     */
    public final void fireReceivedRequestAddress(ProxyEvent event) throws ProxyException {
        event.setStatus(ProxyEvent.STATUS_RECEIVED_REQUEST_FIRST_LINE);
        for (int i=0; i<listeners.size(); i++) {
            ((ProxyListener)listeners.get(i)).receivedRequestAddress(event);
        }
    }

    public final void fireReceivedRequestURL(ProxyEvent event) throws ProxyException {
        event.setStatus(ProxyEvent.STATUS_RECEIVED_REQUEST_URL);
        for (int i=0; i<listeners.size(); i++) {
            ((ProxyListener)listeners.get(i)).receivedRequestURL(event);
        }        
    }

    public final void fireReceivedRequestHeader(ProxyEvent event) throws ProxyAbortException {
        event.setStatus(ProxyEvent.STATUS_RECEIVED_REQUEST_HEADER);
        for (int i=0; i<listeners.size(); i++) {
            ((ProxyListener)listeners.get(i)).receivedRequestHeader(event);
        }
    }

    public final void fireReceivedRequest(ProxyEvent event) throws ProxyException {
        event.setStatus(ProxyEvent.STATUS_RECEIVED_REQUEST_BODY);
        for (int i=0; i<listeners.size(); i++) {
            ((ProxyListener)listeners.get(i)).receivedRequest(event);
        }
    }

    /**
     * RequestBodyPipe calls this from onData after setting the current buffer, its length and the
     * running request size on the event.
     */
    public final void fireReceivingRequestBody(ProxyEvent event) {
        event.setStatus(ProxyEvent.STATUS_RECEIVING_REQUEST_BODY);
        for (int i=0; i<listeners.size(); i++) {
            ((ProxyListener)listeners.get(i)).receivingRequestBody(event);
        }
    }
    
    public final void fireReceivedResponseHeader(ProxyEvent event) {
        event.setStatus(ProxyEvent.STATUS_RECEIVED_RESPONSE_HEADER);
        for (int i=0; i<listeners.size(); i++) {
            ((ProxyListener)listeners.get(i)).receivedResponseHeader(event);
        }
    }

    /**
     * ResponseBodyPipe calls this from onData after setting the current buffer, its length and the
     * running response size on the event.
     */
    public final void fireReceivingResponseBody(ProxyEvent event) {
        event.setStatus(ProxyEvent.STATUS_RECEIVING_RESPONSE_BODY);
        for (int i=0; i<listeners.size(); i++) {
            ((ProxyListener)listeners.get(i)).receivingResponseBody(event);
        }
    }

    public final void fireReceivedResponse(ProxyEvent event) throws ProxyException {
        event.setStatus(ProxyEvent.STATUS_RECEIVED_RESPONSE_BODY);
        for (int i=0; i<listeners.size(); i++) {
            ((ProxyListener)listeners.get(i)).receivedResponse(event);
        }
    }

    public final void fireTransactionComplete(ProxyEvent event) {
        event.setStatus(ProxyEvent.STATUS_COMPLETE);
        for (int i=0; i<listeners.size(); i++) {
            ((ProxyListener)listeners.get(i)).transactionComplete(event);
        }
    }

	public final void fireTransactionException(ProxyEvent event) {
        event.setStatus(ProxyEvent.STATUS_EXCEPTION);
        for (int i=0; i<listeners.size(); i++) {
            ((ProxyListener)listeners.get(i)).transactionException(event);
        }
	}

    /**
     * Sets the same STATUS_EXCEPTION as fireTransactionException, so listeners tell a cancel from
     * an error only by which method is called.
     */
    public final void fireCancelTransaction(ProxyEvent event) {
        event.setStatus(ProxyEvent.STATUS_EXCEPTION);
        for (int i=0; i<listeners.size(); i++) {
            ((ProxyListener)listeners.get(i)).cancelTransaction(event);
        }
    }
}
