/*
 * Proxy filter that runs rewrite rules at each stage of an exchange. update compiles the active
 * sets into an array and then replaces the old array with it. receivedRequestURL picks the sets
 * whose host matching accepts the request, stores them on the event with this filter as the key,
 * and applies their URL rules. Later callbacks read that stored array, so the sets chosen for a
 * request also serve its response, even if update runs in between. The header callbacks apply
 * header rules and ask for body buffering; the body callbacks rewrite the buffered bytes.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.proxy.ContentEncoding;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies the active rewrite sets whose locations match the request: URL rules when the URL is
 * known, header rules to the request and response headers, and body rules to the buffered
 * bodies.
 */
final class RewriteFilter extends ProxyAdapter implements CharlesToolFilter {

    /**
     * Set on each update from the configuration's debugging flag and read by logRewrite.
     */
    boolean debug;
    private CompiledRewriteSet[] sets = new CompiledRewriteSet[0];

    public void update(Configuration configuration) {
        RewriteConfiguration rc = (RewriteConfiguration) configuration;
        debug = rc.isDebugging();
        List compiled = new ArrayList();
        for (int i = 0; i < rc.getSets().size(); i++) {
            RewriteSet set = (RewriteSet) rc.getSets().get(i);
            if (set.isActive()) {
                compiled.add(new CompiledRewriteSet(this, set));
            }
        }
        // The array is built in full before it replaces the old one, and receivedRequestURL copies
        // the reference once, so a request works with a single array.
        sets = (CompiledRewriteSet[]) compiled.toArray(new CompiledRewriteSet[compiled.size()]);
    }

    /**
     * Writes a rewrite to the error log while debugging.
     */
    void logRewrite(ProxyEvent e, String match, String action) {
        if (debug) {
            System.err.println("Rewrite: " + e + ": " + match + ": " + action);
        }
    }

    /** The sets that matched the request's original location. */
    private CompiledRewriteSet[] matched(ProxyEvent e) {
        CompiledRewriteSet[] m = (CompiledRewriteSet[]) e.getAttribute(this);
        // An event on which nothing was stored gets an empty array, so the later callbacks do
        // nothing for it.
        return m != null ? m : new CompiledRewriteSet[0];
    }

    public void receivedRequestURL(ProxyEvent e) {
        CompiledRewriteSet[] all = sets;
        List m = new ArrayList();
        for (int i = 0; i < all.length; i++) {
            // Matching runs once per request, before any URL rule below changes the request.
            if (all[i].matchesHost(e)) {
                m.add(all[i]);
            }
        }
        CompiledRewriteSet[] matched = (CompiledRewriteSet[]) m.toArray(new CompiledRewriteSet[m.size()]);
        e.setAttribute(this, matched);
        for (int i = 0; i < matched.length; i++) {
            RuleApplier[] rules = matched[i].getUrlRules();
            for (int j = 0; j < rules.length; j++) {
                rules[j].applyToEvent(e);
            }
        }
    }

    public void receivedRequestHeader(ProxyEvent e) {
        CompiledRewriteSet[] matched = matched(e);
        for (int i = 0; i < matched.length; i++) {
            applyToFields(e, matched[i].getRequestRules(), e.getRequestHeader());
            // Body rules need the body buffered, so buffering is asked for here, before the body
            // arrives.
            if (matched[i].getBodyRequestRules().length > 0) {
                e.setBufferRequestBody();
            }
        }
    }

    public void receivedRequest(ProxyEvent e) {
        CompiledRewriteSet[] matched = matched(e);
        for (int i = 0; i < matched.length; i++) {
            rewriteBody(e, matched[i].getBodyRequestRules(), e.getRequestHeader());
        }
    }

    public void receivedResponseHeader(ProxyEvent e) {
        CompiledRewriteSet[] matched = matched(e);
        for (int i = 0; i < matched.length; i++) {
            applyToFields(e, matched[i].getResponseRules(), e.getResponseHeader());
            if (matched[i].getBodyResponseRules().length > 0) {
                e.setBufferResponseBody();
                // Response bodies with rules are also asked to be decoded before receivedResponse
                // sees them.
                e.setWantResponseBodyDecoded();
            }
        }
    }

    public void receivedResponse(ProxyEvent e) {
        CompiledRewriteSet[] matched = matched(e);
        for (int i = 0; i < matched.length; i++) {
            rewriteBody(e, matched[i].getBodyResponseRules(), e.getResponseHeader());
        }
    }

    private static void applyToFields(ProxyEvent e, RuleApplier[] rules, ContentEncoding header) {
        // The rules are skipped when the event has no header of that kind.
        if (header != null) {
            for (int j = 0; j < rules.length; j++) {
                rules[j].applyToFields(e, header);
            }
        }
    }

    /**
     * Rewrites the buffered body as text in its declared charset (ISO-8859-1 when none).
     */
    private static void rewriteBody(ProxyEvent e, RuleApplier[] rules, ContentEncoding header) {
        // Nothing to do when there are no body rules or no buffer.
        if (rules.length == 0 || e.getReceivingBuffer() == null) {
            return;
        }
        String charset = BodyCodec.getCharset(header);
        try {
            // When getCharset gives null, ISO-8859-1 is used. It maps each byte to one char, so
            // bytes round-trip unchanged except where rules edit them.
            String body = new String(e.getReceivingBuffer(), 0, e.getReceivingBufferLength(), charset != null ? charset : "ISO-8859-1");
            // Rules run in order, each on the previous rule's output.
            for (int j = 0; j < rules.length; j++) {
                body = rules[j].rewriteValue(body);
            }
            byte[] b = body.getBytes(charset != null ? charset : "ISO-8859-1");
            e.setReceivingBuffer(b);
            // The length is reset to the new byte count because a rewrite can change the size;
            // turning "a" into "abc" adds two bytes.
            e.setReceivingBufferLength(b.length);
        } catch (UnsupportedEncodingException x) {
            // With an unsupported charset the body is left untouched and the problem is only
            // reported.
            System.err.println("Rewrite: unsupported charset " + charset + " for " + e);
        }
    }

    public int getOrder() {
        return 20;
    }

}
