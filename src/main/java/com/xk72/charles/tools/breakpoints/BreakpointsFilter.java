/*
 * Proxy filter that pauses matching requests and responses until the user releases them in the
 * GUI. update splits the configured breakpoints into a request list and a response list. The
 * header callbacks match an event against one list, mark it with an attribute and ask for its body
 * to be buffered. The full-message callbacks then copy the marked event into a Transaction, hand a
 * PendingBreakpoint to the tool and block the proxy thread on it. Once released, the edited
 * transaction is copied back into the event, or a ProxyException is thrown if the breakpoint was
 * aborted.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.LocationMatcher;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventListener;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.ExternalProxyAware;
import com.xk72.proxy.http.HttpFields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class BreakpointsFilter extends ProxyAdapter implements CharlesToolFilter {

    private final BreakpointsTool tool;
    /**
     * Event attribute key that links the header callback to the later full-message callback for
     * the same event.
     */
    private static final String MARK_ATTRIBUTE = "Mark of the Breakpoint filter";
    /**
     * Both lists are replaced by fresh lists on each update call, and a breakpoint flagged for
     * both request and response goes into both.
     */
    private List requestBreakpoints;
    private List responseBreakpoints;

    public BreakpointsFilter(BreakpointsTool tool) {
        this.tool = tool;
    }

    public final void update(Configuration config) {
        BreakpointsTool.BreakpointsConfiguration breakpointsConfig = (BreakpointsTool.BreakpointsConfiguration) config;
        requestBreakpoints = new ArrayList();
        responseBreakpoints = new ArrayList();
        for (Iterator iterator = breakpointsConfig.getBreakpoints().iterator(); iterator.hasNext();) {
            BreakpointsTool.BreakpointsConfiguration.Breakpoint breakpoint = (BreakpointsTool.BreakpointsConfiguration.Breakpoint) iterator.next();
            // Disabled breakpoints and those with a null or empty pattern are dropped here, so
            // matching never sees them.
            if (breakpoint.isEnabled() && breakpoint.getPattern() != null && breakpoint.getPattern().length() > 0) {
                if (breakpoint.isRequest()) requestBreakpoints.add(breakpoint);
                if (breakpoint.isResponse()) responseBreakpoints.add(breakpoint);
            }
        }
    }

    public final int getOrder() {
        return Integer.MAX_VALUE - 1;
    }

    private static void applyBreakpointEdits(PendingBreakpoint breakpoint, ProxyEvent event) {
        Transaction t = breakpoint.getTransaction();
        byte[] body = null;
        if (breakpoint.getType() == 1) { // request breakpoint
            boolean isExternal = false;
            ProxyEventListener source = (ProxyEventListener) event.getSource();
            if (source instanceof ExternalProxyAware) {
                isExternal = ((ExternalProxyAware) source).matchesHost(event.getHost(), event.getProtocol());
            }
            if (!isExternal) {
                ((HttpFields) t.getRequestHeader()).setFirstLine(t.getMethod() + " " +
                        t.getFile() + " " +
                        (t.getProtocolVersion() != null ? t.getProtocolVersion() : "HTTP/1.1"));
            } else {
                ((HttpFields) t.getRequestHeader()).setFirstLine(event.getMethod() + " " +
                        event.getProtocol() + "://" + event.getHost() +
                        (event.getPort() != -1 ? ":" + event.getPort() : "") +
                        event.getFile() + " " + event.getProtocolVersion());
            }
            body = t.getRequestBody();
        } else {
            body = t.getResponseBody();
        }
        // The edited body and its length are set as the receiving buffer after copyTo; a null body
        // leaves the buffer untouched.
        t.copyTo(event);
        if (body != null) {
            event.setReceivingBuffer(body);
            event.setReceivingBufferLength(body.length);
        }
    }

    /**
     * Location matching uses protocol, host, port with the default filled in, and path. A match
     * then counts if its scheme is null, or if the scheme equals the event method ignoring case,
     * e.g. scheme post matches POST. The first such breakpoint ends the search.
     */
    private static boolean matchesBreakpoint(ProxyEvent event, List breakpoints) {
        Collection matchingBreakpoints = LocationMatcher.findMatches(event.getProtocol(),
                event.getHost(),
                event.getPortOrDefault(),
                event.getPath(),
                breakpoints);
        if (!matchingBreakpoints.isEmpty()) {
            for (Iterator iterator = matchingBreakpoints.iterator(); iterator.hasNext();) {
                BreakpointsTool.BreakpointsConfiguration.Breakpoint breakpoint = (BreakpointsTool.BreakpointsConfiguration.Breakpoint) iterator.next();
                if (breakpoint.getScheme() != null) {
                    if (event.getMethod() != null && event.getMethod().equalsIgnoreCase(breakpoint.getScheme())) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    public final void receivedRequestHeader(ProxyEvent e) {
        // Only the headers are known at this point, so a match just marks the event and asks for
        // the request body to be buffered for receivedRequest.
        if (matchesBreakpoint(e, requestBreakpoints)) {
            markEvent(e);
            e.setBufferRequestBody();
        }
    }

    public final void receivedRequest(ProxyEvent e) throws ProxyException {
        if (isMarked(e)) {
            // The mark is cleared before pausing so the event carries no leftover attribute
            // afterwards.
            e.removeAttribute(MARK_ATTRIBUTE);
            Transaction t = new Transaction();
            t.copyFrom(e);
            t.setRequestBody(e.getReceivingBuffer());
            PendingBreakpoint breakpoint = new PendingBreakpoint(t, 1);
            tool.addBreakpoint(breakpoint);
            // Blocks this proxy thread until the GUI releases the breakpoint. There are three
            // outcomes: if it is neither completed nor aborted, the edits are applied; if it is
            // aborted, the method throws; if it is completed without an abort, the message goes on
            // unchanged.
            awaitRelease(breakpoint);
            if (!breakpoint.isCompleted() && !breakpoint.isAborted()) {
                applyBreakpointEdits(breakpoint, e);
            } else if (breakpoint.isAborted()) {
                throw new ProxyException("Request aborted by breakpoint");
            }
        }
    }

    public final void receivedResponseHeader(ProxyEvent e) {
        if (matchesBreakpoint(e, responseBreakpoints)) {
            markEvent(e);
            // The response body is buffered and decoding is requested, so the editor gets the
            // whole body in one piece.
            e.setBufferResponseBody();
            e.setWantResponseBodyDecoded();
        }
    }

    public final void receivedResponse(ProxyEvent e) throws ProxyException {
        if (isMarked(e)) {
            e.removeAttribute(MARK_ATTRIBUTE);
            Transaction t = new Transaction();
            t.copyFrom(e);
            t.setResponseBody(e.getReceivingBuffer());
            PendingBreakpoint breakpoint = new PendingBreakpoint(t, 2);
            tool.addBreakpoint(breakpoint);
            // Same three outcomes as in receivedRequest, applied to the response.
            awaitRelease(breakpoint);
            if (!breakpoint.isCompleted() && !breakpoint.isAborted()) {
                applyBreakpointEdits(breakpoint, e);
            } else if (breakpoint.isAborted()) {
                throw new ProxyException("Response aborted by breakpoint");
            }
        }
    }

    /**
     * Waits on the breakpoint's own monitor in a loop until it is released. Interrupts are
     * swallowed and the loop checks again, so the thread goes on only after a release followed by
     * notifyAll on the same object, as AbortActionListener does.
     */
    private static void awaitRelease(PendingBreakpoint breakpoint) {
        synchronized (breakpoint) {
            while (!breakpoint.isReleased()) {
                try {
                    breakpoint.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    private static void markEvent(ProxyEvent e) {
        e.setAttribute(MARK_ATTRIBUTE, Boolean.TRUE);
    }

    private static void unmarkEvent(ProxyEvent e) {
        e.removeAttribute(MARK_ATTRIBUTE);
    }

    /**
     * Compared by identity with Boolean.TRUE, which is the exact object markEvent stores.
     */
    private static boolean isMarked(ProxyEvent e) {
        return (e.getAttribute(MARK_ATTRIBUTE) == Boolean.TRUE);
    }

}
