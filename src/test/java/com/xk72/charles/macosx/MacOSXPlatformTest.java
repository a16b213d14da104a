/*
 * Tests the Mac proxy configurator and the application menu handler. MacOSXProxyConfigurator runs
 * the program named by the static helperPath, so the test points it at a shell script that logs
 * its calls, then puts the old value back. The other tests send a preferences event to
 * MacAppListener through the settings test support, and apply a look and feel to see the toolbar
 * border it gives to buttons.
 */
package com.xk72.charles.macosx;

import com.apple.eawt.ApplicationEvent;
import com.xk72.charles.macosx.gui.ToolBarButtonBorder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import static com.xk72.charles.gui.settings.SettingsTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The Mac system proxy through a stand-in for the proxy settings helper program, and the
 * application menu handler, on a machine that is not a Mac.
 */
class MacOSXPlatformTest {
    @TempDir
    File dir;

    @Test
    void helperEnablesTheProxiesAndRestoresTheSavedSettings() throws Exception {
        assertFalse(MacOSXPlatform.isAvailable());
        File log = new File(dir, "log");
        File helper = new File(dir, "helper");
        // The script appends its arguments to the log. With --restore it also copies its standard
        // input to the log, and with no arguments it prints two settings lines.
        Files.writeString(helper.toPath(), "#!/bin/sh\necho \"$@\" >> '" + log + "'\ncase \"$1\" in\n"
                + "--restore) cat >> '" + log + "';;\n\"\") echo 'Wi-Fi http off'; echo 'Wi-Fi https off';;\nesac\n");
        assertTrue(helper.setExecutable(true));
        Field path = MacOSXProxyConfigurator.class.getDeclaredField("helperPath");
        path.setAccessible(true);
        String before = (String) path.get(null);
        // helperPath is a private static field, so reflection sets it, and the finally block
        // restores it for other tests.
        path.set(null, helper.getPath());
        try {
            MacOSXProxyConfigurator manager = new MacOSXProxyConfigurator();
            List<Object> events = new ArrayList<>();
            manager.addChangeListener("proxyEnabled", e -> events.add(e.getNewValue()));
            manager.enableProxies(8888, 8888, List.of("localhost", "*.local"));
            assertTrue(manager.isProxyEnabled());
            manager.restoreProxies();
            assertFalse(manager.isProxyEnabled());
            assertEquals(List.of(true, false), events);
            // The log shows the order of calls: --test, a call with no arguments (logged as an
            // empty line) whose output holds the saved settings, --enable with both ports and the
            // bypass hosts, and --restore receiving those saved lines on standard input.
            assertEquals("--test\n\n--enable 8888 8888 localhost *.local\n--restore\nWi-Fi http off\nWi-Fi https off\n",
                    Files.readString(log.toPath()));
        } finally {
            path.set(null, before);
        }
    }

    @Test
    void applicationMenuPreferencesOpensThePreferences() throws Exception {
        start();
        // The ApplicationEvent constructor is not public, so reflection opens it.
        Constructor<ApplicationEvent> c = ApplicationEvent.class.getDeclaredConstructor(Object.class);
        c.setAccessible(true);
        ApplicationEvent event = c.newInstance(this);
        MacAppListener listener = new MacAppListener(MacOSXPlatform.getProxyManager(), frame);
        // invokeLater runs the handler on the event thread without holding the test thread, which
        // then waits for the Preferences dialog and cancels it.
        SwingUtilities.invokeLater(() -> listener.handlePreferences(event));
        JDialog d = dialog("Preferences");
        close(d, "Cancel");
    }

    @Test
    void quaquaToolbarGivesItsButtonsTheToolbarBorder() {
        Object before = UIManager.get("ToolBarUI");
        // Applying the look and feel named here installs a toolbar UI, which this test checks
        // through a newly built toolbar.
        new MacOSXProxyConfigurator().applyLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
        try {
            JToolBar bar = new JToolBar();
            JToggleButton record = new JToggleButton("Record");
            bar.add(record);
            assertInstanceOf(ToolBarButtonBorder.class, record.getBorder());
        } finally {
            // Puts the previous ToolBarUI back, so later toolbars in other tests are not affected.
            UIManager.put("ToolBarUI", before);
        }
    }
}
