/*
 * Checks the rewrite tool on live traffic and the export and import of rewrite sets. rule builds
 * an active rule from its type number and its match and replacement fields. The live tests add
 * rules to one active set limited to a host pattern, then check the origin's answer or the headers
 * it received.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.lib.DefaultLocationPattern;
import com.xk72.charles.tools.ToolTestSupport;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class RewriteToolTest extends ToolTestSupport {

    private static RewriteRule rule(int type, boolean request, boolean response, String matchName, String matchValue, String newName, String newValue) {
        RewriteRule r = new RewriteRule();
        r.setActive(true);
        r.setRuleType(type);
        r.setMatchRequest(request);
        r.setMatchResponse(response);
        r.setMatchHeader(matchName);
        r.setMatchValue(matchValue);
        r.setNewHeader(newName);
        r.setNewValue(newValue);
        return r;
    }

    @Test
    void appliesEachKindOfRule() throws Exception {
        CharlesContext ctx = start();
        int port = origin();
        RewriteTool tool = tool(ctx, RewriteTool.class);
        RewriteSet set = new RewriteSet();
        set.setActive(true);
        set.getHosts().add(new DefaultLocationPattern("rewrite.invalid"));
        set.getRules().add(rule(4, true, false, null, "rewrite.invalid", null, "127.0.0.1"));
        // Rules apply in list order: /old must become /mid before the next rule can turn /mid into
        // /new.
        set.getRules().add(rule(5, true, false, null, "/old", null, "/mid"));
        set.getRules().add(rule(6, true, false, null, "/mid", null, "/new"));
        set.getRules().add(rule(8, true, false, null, null, "added", "1"));
        set.getRules().add(rule(9, true, false, "q", "a", null, "b"));
        set.getRules().add(rule(10, true, false, "gone", null, null, null));
        set.getRules().add(rule(1, true, false, null, null, "X-Added", "yes"));
        set.getRules().add(rule(2, false, true, "ETag", null, null, null));
        set.getRules().add(rule(7, false, true, null, "hello", null, "howdy"));
        ((RewriteConfiguration) tool.getConfiguration()).getSets().add(set);
        tool.activate(true);

        String answer = get("http://rewrite.invalid:" + port + "/old?q=a&gone=1", "");
        // The expected answer traces every request rule: path /new, q=a changed to q=b, gone
        // dropped, added=1 appended, and X-Added: yes echoed by the origin; the response rule
        // turned hello into howdy.
        assertTrue(answer.contains("howdy /new?q=b&added=1 yes"), answer);
        // The origin always sends ETag, so its absence shows the response header rule took effect.
        assertFalse(answer.toLowerCase().contains("etag"), answer);
    }

    @Test
    void removesEveryMatchingHeader() throws Exception {
        CharlesContext ctx = start();
        int port = origin();
        RewriteTool tool = tool(ctx, RewriteTool.class);
        RewriteSet set = new RewriteSet();
        set.setActive(true);
        set.getHosts().add(new DefaultLocationPattern("127.0.0.1:" + port));
        set.getRules().add(rule(2, true, false, "X-Drop", null, null, null));
        ((RewriteConfiguration) tool.getConfiguration()).getSets().add(set);
        tool.activate(true);

        get("http://127.0.0.1:" + port + "/r", "X-Drop: 1\r\nX-Drop: 2\r\nX-Keep: k\r\n");
        // Both X-Drop lines must be gone, not only the first, while other headers stay.
        assertNull(lastRequest.get("X-Drop"));
        assertEquals("k", lastRequest.getFirst("X-Keep"));
    }

    @Test
    void setsExportAndImportAsXml() throws Exception {
        RewriteSet set = new RewriteSet();
        set.setName("Set");
        set.setActive(true);
        set.getHosts().add(new DefaultLocationPattern("example.com/a"));
        // A regex match value and replace type 2 check that fields beyond the basic ones survive
        // the round trip.
        RewriteRule r = rule(9, true, true, "q", "a.*", null, "b");
        r.setMatchValueRegex(true);
        r.setReplaceType(2);
        set.getRules().add(r);
        File file = new File(dir, "sets.xml");

        assertTrue(RewriteTool.saveSets(new RewriteSet[] {set}, file));
        RewriteSet[] loaded = RewriteTool.loadSets(file);
        assertEquals(1, loaded.length);
        assertEquals("Set", loaded[0].getName());
        assertEquals("example.com/a", ((DefaultLocationPattern) loaded[0].getHosts().getLocationPatterns().get(0)).getPattern());
        RewriteRule back = (RewriteRule) loaded[0].getRules().get(0);
        // toString is compared as a summary of the rule's fields, and the regex flag, response
        // flag and replace type are checked directly below.
        assertEquals(r.toString(), back.toString());
        assertTrue(back.isMatchValueRegex() && back.isMatchResponse());
        assertEquals(2, back.getReplaceType());
    }
}
