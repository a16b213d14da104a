/*
 * Exercises the tools that rewrite, block, redirect, serve, mirror or annotate proxied requests.
 * Each test uses a fresh context from ToolTestSupport.start and, where needed, its origin server.
 * Every test finds the loaded tool, edits its configuration object directly and activates it. It
 * then sends GETs through the proxy and checks the answer text and, through lastRequest, the
 * headers the origin received. Hosts under .invalid never resolve, so a successful answer for one
 * shows the tool itself routed or served the request.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.lib.DefaultLocationPattern;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The filter tools on traffic through the local proxy.
 */
class FilterToolsTest extends ToolTestSupport {

    @Test
    void noCachingRemovesCachingHeadersOnlyForSelectedLocations() throws Exception {
        CharlesContext ctx = start();
        int port = origin();
        NoCachingTool tool = tool(ctx, NoCachingTool.class);
        SelectedHostsToolConfiguration conf = (SelectedHostsToolConfiguration) tool.getConfiguration();
        conf.setUseSelectedLocations(true);
        // Only locations matching this pattern are changed; /other below falls outside it.
        conf.getLocations().add(new DefaultLocationPattern("127.0.0.1:" + port + "/selected"));
        tool.activate(true);

        String answer = get("http://127.0.0.1:" + port + "/selected/a", "If-None-Match: \"1\"\r\nIf-Modified-Since: Mon, 01 Jan 2001 00:00:00 GMT\r\n");
        assertTrue(answer.contains("hello /selected/a"), answer);
        assertNull(lastRequest.get("If-None-Match"));
        assertNull(lastRequest.get("If-Modified-Since"));
        assertEquals("no-cache", lastRequest.getFirst("Pragma"));
        // The origin always sends ETag and Last-Modified, so their absence shows the tool stripped
        // them from the response.
        assertFalse(answer.toLowerCase().contains("etag") || answer.toLowerCase().contains("last-modified"), answer);
        assertTrue(answer.contains("Expires: 0") && answer.contains("Cache-Control: no-cache"), answer);

        answer = get("http://127.0.0.1:" + port + "/other", "If-None-Match: \"1\"\r\n");
        // Outside the selected location, the request and response pass unchanged.
        assertNotNull(lastRequest.get("If-None-Match"));
        assertTrue(answer.toLowerCase().contains("etag"), answer);
    }

    @Test
    void blacklistBlocksListedLocation() throws Exception {
        CharlesContext ctx = start();
        int port = origin();
        BlacklistTool tool = tool(ctx, BlacklistTool.class);
        // selectLocation is expected to report that the location was added.
        assertTrue(tool.selectLocation("http", "127.0.0.1", port, "/blocked"));
        tool.activate(true);

        // A blocked request never reaches the origin, so its "hello" text is absent.
        assertFalse(get("http://127.0.0.1:" + port + "/blocked/x", "").contains("hello"));
        assertTrue(get("http://127.0.0.1:" + port + "/open", "").contains("hello /open"));
    }

    @Test
    void mapRemoteFetchesFromTheDestination() throws Exception {
        CharlesContext ctx = start();
        int port = origin();
        MapTool tool = tool(ctx, MapTool.class);
        MapTool.MapConfiguration.MapMapping m = new MapTool.MapConfiguration.MapMapping();
        m.setSource("http://mapped.invalid/a/*");
        m.setDest("http://127.0.0.1:" + port + "/b/");
        ((MapTool.MapConfiguration) tool.getConfiguration()).getMappings().add(m);
        tool.activate(true);

        String answer = get("http://mapped.invalid/a/x.html", "");
        assertTrue(answer.contains("hello /b/x.html"), answer);
        // The origin sees the destination's host and port in Host, not mapped.invalid.
        assertEquals("127.0.0.1:" + port, lastRequest.getFirst("Host"));
    }

    @Test
    void mapRemoteGivesCookiesTheOriginalHostWithoutItsPort() throws Exception {
        CharlesContext ctx = start();
        int port = origin();
        // A second context on the same server answers with a cookie scoped to the destination host
        // and no body.
        origin.createContext("/cookie/", x -> {
            x.getResponseHeaders().add("Set-Cookie", "a=1; Domain=127.0.0.1");
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        MapTool tool = tool(ctx, MapTool.class);
        MapTool.MapConfiguration.MapMapping m = new MapTool.MapConfiguration.MapMapping();
        m.setSource("http://mapped.invalid:8081/a/*");
        m.setDest("http://127.0.0.1:" + port + "/cookie/");
        ((MapTool.MapConfiguration) tool.getConfiguration()).getMappings().add(m);
        tool.activate(true);

        String answer = get("http://mapped.invalid:8081/a/x", "");
        // The cookie domain is rewritten to the source host, mapped.invalid, with the :8081 port
        // left out.
        assertTrue(answer.contains("Set-Cookie: a=1; Domain=mapped.invalid\r\n"), answer);
    }

    @Test
    void mapLocalServesFromAFolderOrAFile() throws Exception {
        CharlesContext ctx = start();
        File folder = new File(dir, "site");
        folder.mkdir();
        Files.writeString(new File(folder, "page.txt").toPath(), "from folder");
        File single = new File(dir, "single.txt");
        Files.writeString(single.toPath(), "from file");
        MapLocalTool tool = tool(ctx, MapLocalTool.class);
        // Two mappings: a wildcard source served from a folder, and an exact source served from
        // one file.
        List mappings = ((MapLocalTool.MapLocalConfiguration) tool.getConfiguration()).getMappings();
        MapLocalTool.MapLocalConfiguration.MapLocalMapping m = new MapLocalTool.MapLocalConfiguration.MapLocalMapping();
        m.setSource("http://local.invalid/site/*");
        m.setDest(folder.getPath());
        mappings.add(m);
        m = new MapLocalTool.MapLocalConfiguration.MapLocalMapping();
        m.setSource("http://local.invalid/one");
        m.setDest(single.getPath());
        mappings.add(m);
        tool.activate(true);

        // endsWith checks the body, which follows the response head.
        assertTrue(get("http://local.invalid/site/page.txt", "").endsWith("from folder"));
        assertTrue(get("http://local.invalid/one", "").endsWith("from file"));
        // a path leading out of the folder is not served from disk
        assertFalse(get("http://local.invalid/site/..%2fsingle.txt", "").contains("from file"));
    }

    @Test
    void dnsSpoofingSendsTheNameToTheAddress() throws Exception {
        CharlesContext ctx = start();
        int port = origin();
        DNSSpoofingTool tool = tool(ctx, DNSSpoofingTool.class);
        DNSSpoofingTool.DNSSpoofingConfiguration.DNSSpoof spoof = new DNSSpoofingTool.DNSSpoofingConfiguration.DNSSpoof();
        // The name is given in mixed case while the request uses lower case, so the lookup must
        // ignore case.
        spoof.setName("Spoofed.Invalid");
        spoof.setAddress("127.0.0.1");
        ((DNSSpoofingTool.DNSSpoofingConfiguration) tool.getConfiguration()).getSpoofs().add(spoof);
        tool.activate(true);

        assertTrue(get("http://spoofed.invalid:" + port + "/d", "").contains("hello /d"));
    }

    @Test
    void mirrorWritesResponsesUnderTheFolder() throws Exception {
        CharlesContext ctx = start();
        int port = origin();
        MirrorTool tool = tool(ctx, MirrorTool.class);
        File folder = new File(dir, "mirror");
        folder.mkdir();
        ((MirrorTool$MirrorConfiguration) tool.getConfiguration()).setSavePath(folder.getPath());
        tool.activate(true);

        assertTrue(get("http://127.0.0.1:" + port + "/m/page.html", "").contains("hello /m/page.html"));
        // The colon between host and port appears as %3a in the folder name.
        File mirrored = new File(folder, "127.0.0.1%3a" + port + "/m/page.html");
        // The file holds the body as received; its X-Added part is "null" because no such header
        // was sent.
        assertEquals("hello /m/page.html null", Files.readString(mirrored.toPath()));
    }

    @Test
    void mirrorKeepsItsSavedEnabledSettingAtStart() throws Exception {
        CharlesContext ctx = start();
        MirrorTool$MirrorConfiguration conf = (MirrorTool$MirrorConfiguration) tool(ctx, MirrorTool.class).getConfiguration();
        conf.setSavePath(dir.getPath());
        conf.setToolEnabled(true);
        // A second MirrorTool built on the same context reads the saved configuration, and update
        // is expected to activate it because the tool was enabled.
        MirrorTool started = new MirrorTool(ctx);
        started.update();
        assertTrue(started.isActive());
        // Turns the extra instance off again after the check.
        started.activate(false);
    }

    @Test
    void clientProcessNotesTheLocalProgram() throws Exception {
        // The test is skipped unless lsof is executable at one of the two usual paths.
        Assumptions.assumeTrue(new File("/usr/bin/lsof").canExecute() || new File("/usr/sbin/lsof").canExecute(), "no lsof");
        CharlesContext ctx = start();
        int port = origin();
        tool(ctx, ClientProcessTool.class).activate(true);

        get("http://127.0.0.1:" + port + "/c", "");
        Transaction t = recorded(1).get(0);
        assertNotNull(t.getNotes());
        // The client here is this JVM, so the note names java.
        assertTrue(t.getNotes().startsWith("Client Process: java"), t.getNotes());
    }

    @Test
    void refererEnhancementLinksAPageToWhatItReferred() throws Exception {
        CharlesContext ctx = start();
        int port = origin();
        tool(ctx, RefererEnhancementTool.class).activate(true);
        String page = "http://127.0.0.1:" + port + "/page.html";

        get(page, "");
        get("http://127.0.0.1:" + port + "/img.png", "Referer: " + page + "\r\n");
        List<Transaction> all = recorded(2);
        // recorded returns transactions in collection order, so the page is found by its path
        // rather than by index.
        Transaction pageTxn = all.stream().filter(t -> t.getPath().equals("/page.html")).findFirst().get();
        // The image request carried the page as its Referer, so the page transaction lists it as
        // its one referee.
        assertEquals(1, pageTxn.getReferees().size());
        assertEquals("/img.png", ((Transaction) pageTxn.getReferees().get(0)).getPath());
    }
}
