/*
 * Opens each settings dialog from the main window's menus with the helpers imported from
 * SettingsTestSupport, edits its fields, confirms or cancels, and checks the result both in the
 * running proxy through pm and in the configuration returned by saved(). Fields are picked by
 * label text or by their position among components of one type, so the tests depend on the order
 * in which each dialog lays out its text fields, tables and combo boxes. Buttons that open a
 * further dialog are pressed with clickLater so the test thread can find that dialog by title and
 * answer it. Some tests undo shared state, such as external proxies, throttling and the clear
 * prompt, when they finish.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.config.RemoteControlConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleHost;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottlePreset;
import com.xk72.charles.lib.LocationPattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import static com.xk72.charles.gui.settings.SettingsTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Each settings dialog opened from the main window's menus, changed, confirmed, and checked in
 * the running proxy and in the configuration file.
 */
class SettingsDialogsTest {

    /**
     * The proxy manager of the shared context, taken once after start() so that every test can
     * check listening ports, access and throttling.
     */
    static ProxyManager pm;

    @BeforeAll
    static void startProgram() throws Exception {
        start();
        pm = ctx.getProxyManager();
    }

    static JDialog proxySettings() throws Exception {
        return open("Proxy", "Proxy Settings", "Proxy Settings");
    }

    /** The port fields of the Proxies page: HTTP, then SOCKS. */
    static JTextField portField(JDialog d, int n) {
        // The index counts every JTextField in the dialog in the order all returns them, so 0 is
        // the HTTP port and 1 the SOCKS port only while no text field comes before them.
        return all(d, JTextField.class).get(n);
    }

    static JCheckBox dynamicPort(JDialog d) {
        return find(d, JCheckBox.class, b -> b.getText().equals("Use a dynamic port"));
    }

    /**
     * Compares each item through String.valueOf, so items that are not strings match on their
     * text. It selects the first match and fails the test when no item has that name.
     */
    static void select(JComboBox box, String name) {
        for (int i = 0; i < box.getItemCount(); i++)
            if (String.valueOf(box.getItemAt(i)).equals(name)) {
                box.setSelectedIndex(i);
                return;
            }
        throw new AssertionError("no item " + name);
    }

    /** Answers a text input prompt. */
    static void answer(String title, String text) throws Exception {
        // Types the answer into the prompt's first text field and confirms it with OK.
        JDialog ask = dialog(title);
        onEdt(() -> all(ask, JTextField.class).get(0).setText(text));
        close(ask, "OK");
    }

    @Test
    void proxySettingsSavesPortSocksSslAndBypassAndTheProxyListens() throws Exception {
        int http = freePort();
        int socks = freePort();
        JDialog d = proxySettings();
        onEdt(() -> {
            // The dynamic port is turned off first so that the typed HTTP port is the one the
            // proxy binds.
            dynamicPort(d).setSelected(false);
            portField(d, 0).setText("" + http);
            tick(d, "Enable SOCKS Proxy", true);
            portField(d, 1).setText("" + socks);
            tick(d, "Decrypt SSL", true);
            // The only editable text area is the bypass list. Its comma-separated text is saved as
            // the two-element list checked below.
            find(d, JTextArea.class, JTextArea::isEditable).setText("example.com, *.test.invalid");
        });
        close(d, "OK");

        assertEquals(http, pm.getActiveHTTPPort());
        assertEquals(socks, pm.getActiveSOCKSPort());
        // Opening and closing a socket on each port shows that the proxy now listens there, since
        // a refused connection throws.
        new Socket("127.0.0.1", http).close();
        new Socket("127.0.0.1", socks).close();
        ProxyConfiguration p = saved().getProxyConfiguration();
        assertEquals(http, p.getPort());
        assertTrue(p.isEnableSOCKSProxy());
        assertEquals(socks, p.getSOCKSPort());
        assertTrue(p.isDecryptSSL());
        assertEquals(List.of("example.com", "*.test.invalid"), p.getBypassDomains());
    }

    @Test
    void portThatIsNotANumberIsRefusedWithAMessage() throws Exception {
        int before = pm.getActiveHTTPPort();
        int savedBefore = saved().getProxyConfiguration().getPort();
        JDialog d = proxySettings();
        onEdt(() -> portField(d, 0).setText("80a"));
        // OK is pressed with clickLater because it opens an error dialog. The settings dialog must
        // stay open afterwards, with neither the active nor the saved port changed.
        clickLater(button(d, "OK"));
        JDialog error = dialog("Proxies Error");
        assertEquals("HTTP Proxy Port: Please enter a valid whole number.", message(error));
        close(error, "OK");

        assertTrue(d.isShowing());
        assertEquals(before, pm.getActiveHTTPPort());
        assertEquals(savedBefore, saved().getProxyConfiguration().getPort());
        close(d, "Cancel");
    }

    @Test
    void dynamicPortShowsTheBoundPort() throws Exception {
        JDialog d = proxySettings();
        // With a dynamic port the proxy binds a port of its choosing, which must be positive and
        // accept a connection.
        onEdt(() -> tick(d, "Use a dynamic port", true));
        close(d, "OK");
        int bound = pm.getActiveHTTPPort();
        assertTrue(bound > 0);
        assertTrue(saved().getProxyConfiguration().isDynamicHTTPPort());
        new Socket("127.0.0.1", bound).close();

        JDialog again = proxySettings();
        // On reopening, the field shows the bound port but is disabled. doClick turns the dynamic
        // port off again so that a fixed port can be typed and applied.
        assertEquals("" + bound, portField(again, 0).getText());
        assertFalse(portField(again, 0).isEnabled());
        int http = freePort();
        onEdt(() -> {
            dynamicPort(again).doClick();
            portField(again, 0).setText("" + http);
        });
        close(again, "OK");
        assertEquals(http, pm.getActiveHTTPPort());
    }

    @Test
    void modeButtonsAndRestoreDefaultsFillTheFormAndEscapeSavesNothing() throws Exception {
        int before = pm.getActiveHTTPPort();
        ProxyConfiguration savedBefore = saved().getProxyConfiguration();
        JDialog d = proxySettings();
        JCheckBox useHttp = find(d, JCheckBox.class, b -> b.getText().equals("Use HTTP Proxy"));
        JCheckBox useSocks = find(d, JCheckBox.class, b -> b.getText().equals("Use SOCKS Proxy"));
        onEdt(() -> {
            // SOCKS Proxy Mode must turn Enable SOCKS Proxy back on, tick Use SOCKS Proxy and
            // clear Use HTTP Proxy. HTTP Proxy Mode reverses the two use boxes.
            tick(d, "Enable SOCKS Proxy", false);
            button(d, "SOCKS Proxy Mode").doClick();
        });
        assertTrue(button(d, "Enable SOCKS Proxy").isSelected());
        assertTrue(useSocks.isSelected());
        assertFalse(useHttp.isSelected());
        onEdt(() -> button(d, "HTTP Proxy Mode").doClick());
        assertTrue(useHttp.isSelected());
        assertFalse(useSocks.isSelected());

        onEdt(() -> {
            portField(d, 0).setText("1234");
            // Restore Defaults must replace the typed 1234 with 8888, set the SOCKS port to 8889,
            // and turn SOCKS and the dynamic port off, changing only the form at this point.
            button(d, "Restore Defaults").doClick();
        });
        assertEquals("8888", portField(d, 0).getText());
        assertEquals("8889", portField(d, 1).getText());
        assertFalse(button(d, "Enable SOCKS Proxy").isSelected());
        assertFalse(dynamicPort(d).isSelected());

        // Runs the root pane's action bound to Escape, as pressing the key would. The dialog must
        // close without applying or saving anything.
        onEdt(() -> d.getRootPane().getActionMap().get(d.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .get(KeyStroke.getKeyStroke("ESCAPE"))).actionPerformed(null));
        waitFor(() -> !d.isShowing(), "dialog closed");
        assertEquals(before, pm.getActiveHTTPPort());
        assertEquals(savedBefore.getPort(), saved().getProxyConfiguration().getPort());
        assertEquals(savedBefore.isEnableSOCKSProxy(), saved().getProxyConfiguration().isEnableSOCKSProxy());
    }

    @Test
    void helpShowsTheSelectedPagesHelp() throws Exception {
        JDialog d = proxySettings();
        // Help follows the selected page, and page index 1 is the one that mentions Decrypt SSL.
        // The help window stays open after Cancel, so it is disposed separately.
        onEdt(() -> all(d, JTabbedPane.class).get(0).setSelectedIndex(1));
        clickLater(button(d, "Help"));
        JDialog help = dialog("Options Help");
        assertTrue(all(help, JTextPane.class).get(0).getText().contains("Decrypt SSL"));
        close(d, "Cancel");
        onEdt(help::dispose);
    }

    @Test
    void accessControlRangeIsSavedAndApplied() throws Exception {
        InetAddress remote = InetAddress.getByName("192.168.2.35");
        assertFalse(pm.isAccessAllowed(remote));
        JDialog d = open("Proxy", "Access Control Settings", "Access Control Settings");
        JTable table = all(d, JTable.class).get(0);
        onEdt(() -> button(d, "Add").doClick());
        onEdt(() -> {
            ((JTextComponent) table.getEditorComponent()).setText("192.168.2.0/24");
            table.getCellEditor().stopCellEditing();
        });
        close(d, "OK");

        assertTrue(pm.isAccessAllowed(remote));
        assertEquals("192.168.2.0/24", String.valueOf(saved().getAccessControlConfiguration().getIpRanges().get(0)));
    }

    @Test
    void externalProxyPerProtocolWithAuthenticationIsSavedAndApplied() throws Exception {
        // A one-connection upstream proxy on a free loopback port, which receives the request the
        // running proxy forwards.
        try (ServerSocket upstream = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            String[] seen = new String[2];
            Thread t = new Thread(() -> {
                try (Socket c = upstream.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
                    // Keeps the request line, then reads headers up to the blank line and keeps
                    // the value after the 21-character Proxy-Authorization prefix.
                    seen[0] = in.readLine();
                    for (String line = in.readLine(); !line.isEmpty(); line = in.readLine())
                        if (line.startsWith("Proxy-Authorization: "))
                            seen[1] = line.substring(21);
                    // Content-Length 8 is the length of the body upstream, which the test expects
                    // at the end of the answer.
                    c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 8\r\nConnection: close\r\n\r\nupstream".getBytes(StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            t.start();
            JDialog d = open("Proxy", "External Proxy Settings", "External Proxy Settings");
            JTable protocols = all(d, JTable.class).get(0);
            List<JTextField> f = all(d, JTextField.class);
            onEdt(() -> {
                tick(d, "Enable External Proxies", true);
                // The host, port, user and password fields edit the selected protocol row. Row 0
                // is set up as http with the upstream and authentication, and row 1 gets https
                // values that are only checked in the saved configuration.
                protocols.setRowSelectionInterval(0, 0);
                protocols.setValueAt(Boolean.TRUE, 0, 0);
                f.get(0).setText("127.0.0.1");
                f.get(1).setText("" + upstream.getLocalPort());
                tick(d, "Use Basic Authentication", true);
                f.get(2).setText("bob");
                f.get(3).setText("secret");
                protocols.setRowSelectionInterval(1, 1);
                f.get(0).setText("secure.invalid");
                f.get(1).setText("8443");
                find(d, JTextArea.class, JTextArea::isEditable).setText("bypassed.invalid");
            });
            close(d, "OK");
            try {
                String answer = get(pm.getActiveHTTPPort(), "http://origin.invalid/via");
                // The join, bounded to five seconds, also makes the server thread's writes to seen
                // visible to this thread before they are checked.
                t.join(5000);
                assertTrue(answer.endsWith("upstream"), answer);
                // The request must reach the upstream in absolute form with Basic credentials for
                // bob:secret, showing that the http settings are in use.
                assertEquals("GET http://origin.invalid/via HTTP/1.1", seen[0]);
                assertEquals("Basic " + Base64.getEncoder().encodeToString("bob:secret".getBytes(StandardCharsets.US_ASCII)), seen[1]);

                ExternalProxyConfiguration e = saved().getExternalProxyConfiguration();
                assertTrue(e.isEnabled());
                ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl http = e.getConfiguration("http");
                assertTrue(http.isActive());
                assertEquals("127.0.0.1", http.getHost());
                assertEquals(upstream.getLocalPort(), http.getPort());
                assertTrue(http.isRequiresAuthentication());
                assertEquals("bob", http.getUsername());
                assertEquals("secret", http.getPassword());
                assertEquals("secure.invalid", e.getConfiguration("https").getHost());
                assertEquals(8443, e.getConfiguration("https").getPort());
                assertEquals(List.of("bypassed.invalid"), e.getBypassDomains());
            } finally {
                // Turns external proxies off and applies that in the live proxy, so later tests
                // connect directly again.
                ctx.getConfiguration().getExternalProxyConfiguration().setEnabled(false);
                pm.applyExternalProxySettings();
            }
        }
    }

    @Test
    void recordingLimitsAndIgnoredHostsAreSavedAndApplied() throws Exception {
        JDialog d = open("Proxy", "Recording Settings", "Recording Settings");
        List<JTextField> f = all(d, JTextField.class);
        onEdt(() -> {
            // Max Requests is the first field. 0 is refused with a message, and 500 is then
            // accepted; the second field sets the limit, 20.
            f.get(0).setText("0");
            f.get(1).setText("20");
        });
        clickLater(button(d, "OK"));
        JDialog error = dialog("Recording Error");
        assertEquals("Max Requests: Value must be empty or greater than 0.", message(error));
        close(error, "OK");

        onEdt(() -> f.get(0).setText("500"));
        clickLater(button(d, "Add"));
        JDialog location = dialog("Edit Location");
        // The second text field of Edit Location takes the host to ignore.
        onEdt(() -> all(location, JTextField.class).get(1).setText("ignored.invalid"));
        close(location, "OK");
        JTable table = all(d, JTable.class).get(0);
        waitFor(() -> table.getRowCount() == 1, "ignored host row");
        clickLater(button(d, "OK"));
        // Confirming these settings brings up a Recording Limits dialog, which must be answered
        // before the settings dialog closes.
        close(dialog("Recording Limits"), "OK");
        waitFor(() -> !d.isShowing(), "dialog closed");

        for (RecordingConfiguration r : new RecordingConfiguration[]{ctx.getConfiguration().getRecordingConfiguration(), saved().getRecordingConfiguration()}) {
            assertEquals(500, r.getMaxTransactions());
            assertEquals(20, r.getLimit());
            assertEquals("ignored.invalid", ((LocationPattern) r.getIgnoreHosts().getLocationPatterns().get(0)).getPattern());
        }
    }

    @Test
    void throttlePresetsCustomPresetsAndHostsAreSavedAndApplied() throws Exception {
        JDialog d = open("Proxy", "Throttle Settings", "Throttle Settings");
        JComboBox presets = all(d, JComboBox.class).get(0);
        List<JTextField> f = all(d, JTextField.class);
        // Turning the throttle off disables its fields. Turning it on and choosing 3G fills the
        // first two fields with 1024 and 384, and Delete stays disabled for that built-in preset.
        onEdt(() -> tick(d, "Enable Throttle Settings", false));
        assertFalse(f.get(0).isEnabled());
        onEdt(() -> {
            tick(d, "Enable Throttle Settings", true);
            select(presets, "3G");
        });
        assertTrue(f.get(0).isEnabled());
        assertEquals("1024", f.get(0).getText());
        assertEquals("384", f.get(1).getText());
        assertFalse(button(d, "Delete").isEnabled());

        // Editing the fifth field, saved as the latency, switches the preset combo to Custom.
        // New... then saves the values under the name it is given.
        onEdt(() -> f.get(4).setText("123"));
        assertEquals("Custom", String.valueOf(presets.getSelectedItem()));
        clickLater(button(d, "New..."));
        answer("New Throttle Preset", "Mine");
        waitFor(() -> "Mine".equals(String.valueOf(presets.getSelectedItem())), "new preset selected");
        onEdt(() -> f.get(4).setText("77"));
        clickLater(button(d, "New..."));
        answer("New Throttle Preset", "Other");
        waitFor(() -> "Other".equals(String.valueOf(presets.getSelectedItem())), "second preset selected");
        assertTrue(button(d, "Delete").isEnabled());
        // Deleting the selected preset Other and choosing Mine must bring back Mine's latency of
        // 123, not the 77 typed for Other.
        onEdt(() -> button(d, "Delete").doClick());
        onEdt(() -> select(presets, "Mine"));
        assertEquals("123", f.get(4).getText());

        onEdt(() -> tick(d, "Only for selected hosts", true));
        clickLater(button(d, "Add"));
        JDialog host = dialog("Edit Host");
        JComboBox hostPresets = all(host, JComboBox.class).get(0);
        // A new host starts on the Global preset. Choosing 56 kbps Modem gives it a download
        // bandwidth of 56, as checked below.
        assertEquals("Global", String.valueOf(hostPresets.getSelectedItem()));
        onEdt(() -> {
            all(host, JTextField.class).get(1).setText("slow.invalid");
            select(hostPresets, "56 kbps Modem");
        });
        close(host, "OK");
        JTable hosts = all(d, JTable.class).get(0);
        waitFor(() -> hosts.getRowCount() == 1, "host row");
        assertEquals("56 kbps Modem", String.valueOf(hosts.getValueAt(0, 1)));
        close(d, "OK");

        try {
            assertTrue(pm.isThrottling());
            // The same values are checked in the live configuration and in the saved one: 1024
            // down from 3G, latency 123, one custom preset Mine, and the slow.invalid host.
            for (ThrottlingConfiguration c : new ThrottlingConfiguration[]{ctx.getConfiguration().getThrottlingConfiguration(), saved().getThrottlingConfiguration()}) {
                assertEquals(1024, c.getGlobalThrottleSetting().getBandwidthDown());
                assertEquals(123, c.getGlobalThrottleSetting().getLatency());
                assertEquals(1, c.getCustomPresets().size());
                assertEquals("Mine", ((ThrottlingConfiguration$ThrottlePreset) c.getCustomPresets().get(0)).getName());
                assertTrue(c.isSelectedHosts());
                ThrottlingConfiguration$ThrottleHost h = (ThrottlingConfiguration$ThrottleHost) c.getHosts().getList().get(0);
                assertEquals("slow.invalid", h.getPattern());
                assertEquals(56, h.getThrottle().getBandwidthDown());
            }
            // The combo holds the permanent presets plus two further entries once Other is gone.
            assertEquals(ThrottlingConfiguration.PERMANENT_PRESETS.length + 2, presets.getItemCount());
        } finally {
            // Throttling is turned off afterwards so that later tests are not slowed.
            onEdt(() -> pm.setThrottling(false));
        }
    }

    @Test
    void webInterfaceSettingsAreSavedAndShownInTheMenu() throws Exception {
        JDialog d = open("Proxy", "Web Interface Settings", "Web Interface Settings");
        JTable users = all(d, JTable.class).get(0);
        onEdt(() -> {
            tick(d, "Enable Web Interface", true);
            tick(d, "Allow Anonymous Access", true);
            // Add starts editing the new row's first cell. After that value is committed,
            // editCellAt(0, 1) opens the password cell of the same row.
            button(d, "Add").doClick();
            ((JTextComponent) users.getEditorComponent()).setText("admin");
            users.getCellEditor().stopCellEditing();
            users.editCellAt(0, 1);
            ((JTextComponent) users.getEditorComponent()).setText("secret");
            users.getCellEditor().stopCellEditing();
        });
        close(d, "OK");

        // Enabling the web interface is reflected as a selected state on its menu item.
        assertTrue(item("Proxy", "Web Interface Settings").isSelected());
        RemoteControlConfiguration r = saved().getRemoteControlConfiguration();
        assertTrue(r.isEnabled());
        assertTrue(r.isAllowAnonymous());
        assertEquals("admin", r.getUsers().get(0).getUsername());
        assertEquals("secret", r.getUsers().get(0).getPassword());
    }

    @Test
    void preferencesAreSavedAndTheClearWarningAndSequenceTableFollowThem() throws Exception {
        // A session is opened first so that the sequence layout change can be seen in a window
        // that already exists.
        onEdt(() -> item("File", "New Session").doClick());
        JComponent session = (JComponent) frame.getSelectedFrame();
        JDialog d = open("Edit", "Preferences", "Preferences");
        onEdt(() -> {
            tick(d, "Create New Session", false);
            tick(d, "Start Throttling", true);
            tick(d, "Warn when Clearing Session", true);
            tick(d, "Show line numbers", true);
            tick(d, "Show the sequence as a table above the details", true);
        });
        // The first check box with no text must be disabled and clear, which matches isLineWrap
        // being false in the saved configuration.
        JCheckBox wrap = all(d, JCheckBox.class).stream().filter(b -> b.getText().isEmpty()).findFirst().get();
        assertFalse(wrap.isEnabled());
        assertFalse(wrap.isSelected());
        close(d, "OK");

        CharlesConfiguration c = saved();
        assertFalse(c.getStartupConfiguration().isNewSession());
        assertTrue(c.getStartupConfiguration().isThrottling());
        assertTrue(c.getUserInterfaceConfiguration().isPromptToClearSession());
        assertTrue(c.getUserInterfaceConfiguration().isShowLineNumbers());
        assertFalse(c.getUserInterfaceConfiguration().isLineWrap());
        assertEquals(1, c.getUserInterfaceConfiguration().getSessionNavSequenceLayout());
        // the open session window shows the sortable sequence table at once
        find(session, JTable.class, t -> t.getColumnCount() > 0 && t.getColumnName(t.getColumnCount() - 1).equals("Info"));
        onEdt(() -> ctx.getConfiguration().getUserInterfaceConfiguration().setSessionNavSequenceLayout(0));

        onEdt(() -> item("File", "New Session").doClick());
        // With Warn when Clearing Session on, File > Clear asks first. Cancel leaves the session
        // alone, and the prompt is then turned off for later tests.
        clickLater(item("File", "Clear"));
        close(dialog("Clear Session"), "Cancel");
        ctx.getConfiguration().getUserInterfaceConfiguration().setPromptToClearSession(false);
    }

    @Test
    void sequenceSettingsAreSavedAndShownAgain() throws Exception {
        onEdt(() -> item("File", "New Session").doClick());
        JComponent session = (JComponent) frame.getSelectedFrame();
        JTabbedPane views = find(session, JTabbedPane.class, p -> p.indexOfTab("Sequence") != -1);
        onEdt(() -> views.setSelectedIndex(views.indexOfTab("Sequence")));
        // Settings is looked up after the Sequence tab is selected and must then be showing.
        AbstractButton settings = button(session, "Settings");
        assertTrue(settings.isShowing());
        clickLater(settings);
        JDialog d = dialog("Sequence Settings");
        onEdt(() -> {
            // The settings are saved as the auto-scroll flag and the properties
            // sequence.filterRegex and sequence.maxTransactions. The test reads them back from the
            // saved configuration and from a reopened dialog, which must show 5 and Auto Scroll
            // clear.
            tick(d, "Auto Scroll", false);
            tick(d, "Filter uses regex", true);
            all(d, JTextField.class).get(0).setText("5");
        });
        close(d, "OK");

        CharlesConfiguration c = saved();
        assertFalse(c.getUserInterfaceConfiguration().isAutoScroll());
        assertTrue(c.getUserInterfaceConfiguration().getBooleanProperty("sequence.filterRegex", false));
        assertEquals(5, c.getUserInterfaceConfiguration().getIntProperty("sequence.maxTransactions", 0));
        clickLater(settings);
        JDialog again = dialog("Sequence Settings");
        assertEquals("5", all(again, JTextField.class).get(0).getText());
        assertFalse(button(again, "Auto Scroll").isSelected());
        close(again, "Cancel");
    }
}
