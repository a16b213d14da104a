/*
 * Tests the browser proxy integration through the running program's GUI, using the Proxy menu
 * toggle and the browser tab of the settings dialog. Each test writes a profiles.ini and a
 * prefs.js under a temporary home folder and changes settings through Swing components on the
 * event thread. It then compares the prefs files with the expected lines, and restoreProfiles runs
 * after each test. The tests share one running program, its ctx and the redirected user.home, all
 * set up once for the class.
 */
package com.xk72.charles.firefox;

import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.ProxyConfiguration$IntegrationConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import static com.xk72.charles.gui.settings.SettingsTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The Mozilla Firefox proxy worked from the running program's Proxy menu and Proxy Settings, on a
 * profile under a temporary home folder.
 */
class FirefoxProfilesTest {
    /**
     * This preferences file already sets a startup option and an older proxy host and type. The
     * integration must rewrite those lines in place and later restore this exact text.
     */
    static final String ORIGINAL = "// Mozilla User Preferences\n\nuser_pref(\"browser.startup.page\", 3);\n"
            + "user_pref(\"network.proxy.http\", \"old.example\");\nuser_pref(\"network.proxy.type\", 5);\n";
    /**
     * The real user.home, put back after all tests have run.
     */
    static String home;
    @TempDir
    static File dir;
    File prefs;

    @BeforeAll
    static void startProgram() throws Exception {
        start();
        home = System.getProperty("user.home");
        // Redirected after start, so profile lookups made during the tests resolve under the
        // temporary folder.
        System.setProperty("user.home", dir.getPath());
    }

    @AfterAll
    static void putBackHome() {
        System.setProperty("user.home", home);
    }

    /** A profile named by profiles.ini under ~/.mozilla/firefox, the proxy on HTTP. */
    void profile() throws Exception {
        File root = new File(dir, ".mozilla/firefox");
        prefs = new File(root, "ab12.default-release/prefs.js");
        prefs.getParentFile().mkdirs();
        // profiles.ini marks ab12.default-release, relative to the root, as the default profile,
        // so automatic lookup finds the prefs.js written next.
        Files.writeString(new File(root, "profiles.ini").toPath(),
                "[Install4F96D1932A9F858E]\nDefault=ab12.default-release\n\n[Profile0]\nName=default-release\nIsRelative=1\nPath=ab12.default-release\nDefault=1\n");
        Files.writeString(prefs.toPath(), ORIGINAL);
        ProxyConfiguration p = ctx.getConfiguration().getProxyConfiguration();
        // Resets what other tests change: no manually chosen profile, a fixed bypass list, HTTP on
        // and SOCKS off.
        p.setFirefoxProfilePath(null);
        p.setBypassDomains(List.of("localhost", "*.local"));
        p.getMozillaFirefoxConfiguration().setUseHTTP(true);
        p.getMozillaFirefoxConfiguration().setUseSOCKS(false);
    }

    String prefs() throws Exception {
        return Files.readString(prefs.toPath(), StandardCharsets.UTF_8);
    }

    static JCheckBoxMenuItem menuItem() {
        return (JCheckBoxMenuItem) item("Proxy", "Mozilla Firefox Proxy");
    }

    static JDialog firefoxPage() throws Exception {
        // Opens the settings dialog from the Proxy menu and switches it to the browser's tab.
        JDialog d = open("Proxy", "Proxy Settings", "Proxy Settings");
        JTabbedPane tabs = all(d, JTabbedPane.class).get(0);
        onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Mozilla Firefox")));
        return d;
    }

    @AfterEach
    void restore() throws Exception {
        // Runs after every test, whether it passed or failed, so the integration is undone between
        // tests.
        onEdt(FirefoxProfiles::restoreProfiles);
    }

    @Test
    void menuItemSetsTheProfileProxyAndUntickingPutsBackTheFile() throws Exception {
        profile();
        int port = ctx.getProxyManager().getActiveHTTPPort();
        // Ticking the item rewrites the profile to point at the active HTTP port.
        onEdt(() -> menuItem().doClick());

        String on = prefs();
        // The startup line is kept, and the existing proxy host and type lines are rewritten where
        // they stood; the port, secure-proxy and bypass lines appear further on.
        assertTrue(on.startsWith("// Mozilla User Preferences\n\nuser_pref(\"browser.startup.page\", 3);\n"
                + "user_pref(\"network.proxy.http\", \"127.0.0.1\");\nuser_pref(\"network.proxy.type\", 1);\n"), on);
        assertTrue(on.contains("user_pref(\"network.proxy.http_port\", " + port + ");\n"), on);
        assertTrue(on.contains("user_pref(\"network.proxy.ssl\", \"127.0.0.1\");\n"), on);
        assertTrue(on.contains("user_pref(\"network.proxy.ssl_port\", " + port + ");\n"), on);
        // The bypass list is written as one string joined by a comma and a space.
        assertTrue(on.contains("user_pref(\"network.proxy.no_proxies_on\", \"localhost, *.local\");\n"), on);
        assertTrue(menuItem().isSelected());

        // Unticking puts the file back byte for byte and reports the proxy as off.
        onEdt(() -> menuItem().doClick());
        assertEquals(ORIGINAL, prefs());
        assertFalse(menuItem().isSelected());
        assertFalse(FirefoxProfiles.isProxyEnabled());
    }

    @Test
    void menuItemWarnsWhenTheSocksListenerIsOff() throws Exception {
        profile();
        ProxyConfiguration$IntegrationConfiguration ff = ctx.getConfiguration().getProxyConfiguration().getMozillaFirefoxConfiguration();
        // Only SOCKS is wanted, but the SOCKS listener is switched off and reconfigure applies
        // that, so -1 is reported as the active SOCKS port.
        ff.setUseHTTP(false);
        ff.setUseSOCKS(true);
        ctx.getConfiguration().getProxyConfiguration().setEnableSOCKSProxy(false);
        ctx.getProxyManager().reconfigure();
        assertEquals(-1, ctx.getProxyManager().getActiveSOCKSPort());
        // Clicked without waiting, since the click opens an error dialog that this thread must
        // find and close.
        clickLater(menuItem());
        JDialog error = dialog("Charles Error");
        assertTrue(message(error).startsWith("One or more of the required proxy servers are not currently active."));
        close(error, "OK");
        // After the error, the profile file is left untouched.
        assertEquals(ORIGINAL, prefs());
        // The tick is cleared directly, so later tests start with the item off.
        onEdt(() -> menuItem().setSelected(false));
    }

    @Test
    void firefoxPageSavesChosenProfileSocksAndStartupAndANewPortIsReapplied() throws Exception {
        profile();
        File chosen = new File(dir, "elsewhere/profile");
        chosen.mkdirs();
        File chosenPrefs = new File(chosen, "prefs.js");
        Files.writeString(chosenPrefs.toPath(), ORIGINAL);
        // A free port for the SOCKS listener, which the dialog turns on.
        int socks = freePort();

        JDialog d = firefoxPage();
        onEdt(() -> {
            tick(d, "Enable SOCKS Proxy", true);
            // The second text field of the dialog takes the SOCKS port.
            all(d, JTextField.class).get(1).setText("" + socks);
            tick(d, "Enable Mozilla Firefox Proxy", true);
            tick(d, "Use HTTP Proxy", false);
            tick(d, "Use SOCKS Proxy", true);
            tick(d, "Enable Mozilla Firefox Proxy at startup", true);
            tick(d, "Manually choose profile path", true);
        });
        JTabbedPane tabs = all(d, JTabbedPane.class).get(0);
        JTextField field = all((JComponent) tabs.getComponentAt(tabs.indexOfTab("Mozilla Firefox")), JTextField.class).get(0);
        // A path that does not exist turns the field red and a real profile folder clears it;
        // waitFor polls the colour on the event thread before the test goes on.
        onEdt(() -> field.setText(new File(dir, "elsewhere").getPath() + "/missing"));
        waitFor(() -> Color.red.equals(field.getBackground()), "missing profile marked red");
        onEdt(() -> field.setText(chosen.getPath()));
        waitFor(() -> !Color.red.equals(field.getBackground()), "profile accepted");
        // Closing with OK saves and applies the settings, and the checks below read both the files
        // and the configuration.
        close(d, "OK");

        // the Proxies page, saved first, leaves the integrations that were off alone
        assertEquals(ORIGINAL, prefs());
        // The SOCKS listener now runs on the chosen port, and the chosen profile gets the SOCKS
        // host, port, version and proxy type lines.
        assertEquals(socks, ctx.getProxyManager().getActiveSOCKSPort());
        String on = Files.readString(chosenPrefs.toPath());
        assertTrue(on.contains("user_pref(\"network.proxy.socks\", \"127.0.0.1\");\n"), on);
        assertTrue(on.contains("user_pref(\"network.proxy.socks_port\", " + socks + ");\n"), on);
        assertTrue(on.contains("user_pref(\"network.proxy.socks_version\", 5);\n"), on);
        assertTrue(on.contains("user_pref(\"network.proxy.type\", 1);\n"), on);
        // The configuration from saved() must hold the chosen path and the SOCKS, HTTP and startup
        // choices.
        ProxyConfiguration saved = saved().getProxyConfiguration();
        assertEquals(chosen.getPath(), saved.getFirefoxProfilePath());
        assertTrue(saved.getMozillaFirefoxConfiguration().isUseSOCKS());
        assertFalse(saved.getMozillaFirefoxConfiguration().isUseHTTP());
        assertTrue(saved.getMozillaFirefoxConfiguration().isEnableAtStartup());
        assertTrue(menuItem().isSelected());

        // a new SOCKS port on the Proxies page reaches the profile while the integration is on
        int socks2 = freePort();
        JDialog d2 = firefoxPage();
        // Only the SOCKS port changes, and because the integration stays on, the new port is
        // written into the chosen profile.
        onEdt(() -> all(d2, JTextField.class).get(1).setText("" + socks2));
        close(d2, "OK");
        assertEquals(socks2, ctx.getProxyManager().getActiveSOCKSPort());
        assertTrue(Files.readString(chosenPrefs.toPath()).contains("user_pref(\"network.proxy.socks_port\", " + socks2 + ");\n"));

        // automatic profile and the integration off: the chosen profile gets its lines back
        JDialog d3 = firefoxPage();
        onEdt(() -> {
            tick(d3, "Manually choose profile path", false);
            tick(d3, "Enable Mozilla Firefox Proxy", false);
            tick(d3, "Enable Mozilla Firefox Proxy at startup", false);
            tick(d3, "Enable SOCKS Proxy", false);
        });
        close(d3, "OK");
        assertEquals(ORIGINAL, Files.readString(chosenPrefs.toPath()));
        assertEquals(ORIGINAL, prefs());
        // Unticking the manual choice clears the stored profile path as well.
        assertNull(saved().getProxyConfiguration().getFirefoxProfilePath());
        assertFalse(menuItem().isSelected());
    }
}
