package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.ContentEncoding;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

public final class NoCachingFilter extends ProxyAdapter implements CharlesToolFilter {

    private static final String cacheControlHeader = "Cache-Control";
    private static final String noCacheValue = "no-cache";
    private static final String expiresHeader = "Expires";
    private static final String pragmaHeader = "Pragma";
    private static final String lastModifiedHeader = "Last-Modified";
    private static final String etagHeader = "ETag";
    private static final String ifModifiedSinceHeader = "If-Modified-Since";
    private static final String ifNoneMatchHeader = "If-None-Match";

    private NoCachingTool tool;

    public NoCachingFilter(NoCachingTool tool) {
        this.tool = tool;
    }

    public void update(Configuration configuration) {
        // No-op
    }

    public void receivedResponseHeader(ProxyEvent event) {
        if (! tool.isActiveFor(event)) {
            return;
        }

        ContentEncoding header = event.getResponseHeader();
        if (header == null) {
            return;
        }

        // Without Last-Modified and ETag the client has nothing to revalidate with. Expires 0
        // marks the response as already stale.
        header.removeField(expiresHeader);
        header.removeField(lastModifiedHeader);
        header.removeField(etagHeader);

        header.addField(expiresHeader, "0");

        String cache = header.getField(cacheControlHeader);
        // A further Cache-Control field is added rather than an existing one being changed. This
        // happens only when the value read doesn't already contain no-cache as a substring.
        if ( (cache == null) || (cache.indexOf(noCacheValue) == -1) ) {
            header.addField(cacheControlHeader, noCacheValue);
        }
    }

    public void receivedRequestHeader(ProxyEvent event) {
        if (! tool.isActiveFor(event)) {
            return;
        }

        ContentEncoding header = event.getRequestHeader();
        if (header == null) {
            return;
        }

        // Without these headers the server can't answer 304 Not Modified and has to send the full
        // response.
        header.removeField(ifModifiedSinceHeader);
        header.removeField(ifNoneMatchHeader);

        String pragma = header.getField(pragmaHeader);
        if ( (pragma == null) || (pragma.indexOf(noCacheValue) == -1) ) {
            header.addField(pragmaHeader, noCacheValue);
        }

        String cache = header.getField(cacheControlHeader);
        if ( (cache == null) || (cache.indexOf(noCacheValue) == -1) ) {
            header.addField(cacheControlHeader, noCacheValue);
        }
    }

    public int getOrder() {
        return 100;
    }

}
