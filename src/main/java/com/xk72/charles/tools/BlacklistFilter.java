/*
 * A proxy filter that refuses blacklisted requests. As soon as a request header arrives, it asks
 * the tool whether the protocol, host, port (the default one when none is given) and path are
 * selected. If so, it throws ProxyAbortException, which stops the request before any later proxy
 * stage.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

final class BlacklistFilter extends ProxyAdapter implements CharlesToolFilter {

    private BlacklistTool tool;

    BlacklistFilter(BlacklistTool tool) {
        this.tool = tool;
    }

    /**
     * Nothing to refresh, since the tool is consulted on every request.
     */
    public final void update(Configuration configuration) {
    }

    public final void receivedRequestHeader(ProxyEvent e) throws ProxyAbortException {
        if (tool.isSelectedLocation(e.getProtocol(), e.getHost(), e.getPortOrDefault(), e.getPath())) {
            throw new ProxyAbortException("Blacklisted " + e.toString());
        }
    }

    public final int getOrder() {
        // Fixed position of this filter among the tool filters.
        return 60;
    }

}
