package com.xk72.charles.tools;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Links each recorded transaction to the transaction of the page named in its Referer header, as
 * a referee of that page, so that a page can be viewed together with what it loaded.
 */
final class RefererFilter extends ProxyAdapter implements CharlesToolFilter {

    /**
     * This caps memory: at most 1000 URLs are remembered.
     */
    private static final int MAX_PAGES = 1000;

    private RefererEnhancementTool tool;
    /** The most recent transactions by URL. */
    private final Map pages = new LinkedHashMap() {
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > MAX_PAGES;
        }
    };

    RefererFilter(RefererEnhancementTool tool) {
        this.tool = tool;
    }

    public void update(Configuration configuration) {
    }

    public void receivedRequestHeader(ProxyEvent e) {
        Transaction t = (Transaction) e.getAttribute(ProxyManager.TRANSACTION_KEY);
        if (t == null || !tool.isActiveFor(e)) {
            return;
        }
        String url = e.getProtocol() + "://" + e.getHost() + (e.getPort() != -1 && e.getPort() != e.getDefaultPort() ? ":" + e.getPort() : "") + (e.getFile() != null ? e.getFile() : "");
        String referer = e.getRequestHeader() != null ? e.getRequestHeader().getField("Referer") : null;
        Transaction page;
        // Proxy threads call this concurrently, and LinkedHashMap is not thread-safe.
        synchronized (pages) {
            // The put comes before the get, so a request that names itself as referer finds
            // itself. The page != t check below drops that case.
            pages.put(url, t);
            page = referer != null ? (Transaction) pages.get(referer) : null;
        }
        if (page != null && page != t) {
            page.addReferee(t);
        }
    }

    public int getOrder() {
        return 100;
    }

}
