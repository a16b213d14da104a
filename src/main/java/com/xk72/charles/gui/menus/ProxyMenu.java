/*
 * Builds the Proxy menu and wires each check box to listeners that keep it in two-way sync with
 * proxy state. The recording item starts disabled. RecordingItemListener turns ticks into
 * setRecordingSession calls, RecordingEnabledListener enables the item when a session frame is
 * selected, and RecordingSessionListener updates the tick and label when the proxy manager's
 * recording session changes. Throttling pairs ThrottlingItemListener with ThrottlingStateListener
 * in the same way. Each system-proxy item pairs an item listener with a sync object registered on
 * its platform or on FirefoxProfiles. The remaining items are proxy tools from the context and
 * settings actions; the external-proxy and remote-control items read their tick live from
 * configuration.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.firefox.FirefoxProfiles;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.ThrottleSettingsPanel;
import com.xk72.charles.macosx.MacOSXPlatform;
import com.xk72.charles.tools.gui.ToolCheckBoxMenuItem;
import com.xk72.charles.tools.lib.Tool;
import com.xk72.charles.win32.Win32Platform;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class ProxyMenu extends JMenu {

    public ProxyMenu(String text, final CharlesFrame frame, final CharlesContext context) {
        super(text);
        JCheckBoxMenuItem recordingItem;
        recordingItem = new JCheckBoxMenuItem("Start Recording");
        // Stays disabled until RecordingEnabledListener sees a SessionFrame selected, because a
        // recording needs a session to record into.
        recordingItem.setEnabled(false);
        recordingItem.addItemListener(new RecordingItemListener(this, frame, context));
        frame.addPropertyChangeListener(new RecordingEnabledListener(this, context, recordingItem));
        context.getProxyManager().addPropertyChangeListener(new RecordingSessionListener(this, recordingItem, frame));
        add(recordingItem).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        add(frame.recordingSettingsAction);

        addSeparator();

        JCheckBoxMenuItem throttlingItem;
        JMenuItem throttleSettingsItem;

        // The initial tick is read from the proxy manager. After that, ThrottlingStateListener on
        // the "throttling" property keeps the tick current, and ThrottlingItemListener pushes user
        // ticks back to the manager.
        throttlingItem = new JCheckBoxMenuItem("Throttling", context.getProxyManager().isThrottling());
        throttlingItem.setMnemonic('t');
        throttlingItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        add(throttlingItem);
        throttlingItem.addItemListener(new ThrottlingItemListener(this, context));
        context.getProxyManager().addPropertyChangeListener("throttling", new ThrottlingStateListener(this, throttlingItem));

        // Each time it fires, this action opens a new SettingsDialog holding only the throttle
        // panel.
        throttleSettingsItem = add(new AbstractAction("Throttle Settings...") {
            public final void actionPerformed(ActionEvent actionEvent) {
                new SettingsDialog(frame, "Throttle Settings", new ThrottleSettingsPanel(context), context).setVisible(true);
            }
        });
        // The Shift modifier separates this shortcut from the plain shortcut+T of the Throttling
        // item.
        throttleSettingsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_MASK));

        // a null entry in the tool list marks a separator
        for (Tool tool : (List<Tool>) context.getProxyTools()) {
            if (tool != null)
                add(new ToolCheckBoxMenuItem(tool, true));
            else
                addSeparator();
        }

        addSeparator();

        // Added only when Win32 platform support is available. The initial tick reflects whether
        // the Windows proxy is currently enabled.
        if (Win32Platform.isAvailable()) {
            JCheckBoxMenuItem item;
            item = new JCheckBoxMenuItem("Windows Proxy");
            item.setSelected(Win32Platform.isProxyEnabled());
            item.setMnemonic('w');
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_MASK));
            WindowsProxyItemListener listener = new WindowsProxyItemListener(this, context);
            item.addItemListener(listener);
            // WindowsProxyEnabledSync is registered with Win32Platform and holds both the item and
            // its item listener, so the platform's proxy notifications can reach the check box.
            Win32Platform.addProxyListener(new WindowsProxyEnabledSync(this, item, listener));
            add(item);
        }

        if (MacOSXPlatform.isAvailable()) {
            JCheckBoxMenuItem item;
            item = new JCheckBoxMenuItem("Mac OS X Proxy");
            item.setSelected(MacOSXPlatform.getProxyManager().isProxyEnabled());
            item.setMnemonic('m');
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_MASK));
            MacOSXProxyItemListener listener = new MacOSXProxyItemListener(this, context);
            item.addItemListener(listener);
            MacOSXPlatform.getProxyManager().addChangeListener(new MacOSXProxyEnabledSync(this, item, listener));
            add(item);
        }

        // Unlike the two platform items above, this item is added on every platform. Its first
        // tick comes from FirefoxProfiles.
        JCheckBoxMenuItem item = new JCheckBoxMenuItem("Mozilla Firefox Proxy");
        item.setSelected(FirefoxProfiles.isProxyEnabled());
        item.setMnemonic('f');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_MASK));
        FirefoxProxyItemListener listener = new FirefoxProxyItemListener(this, context);
        item.addItemListener(listener);
        FirefoxProfiles.addProxyListener(new FirefoxProxyEnabledSync(this, item, listener));
        add(item);

        addSeparator();

        add(frame.proxySettingsAction);
        add(frame.accessControlSettingsAction);
        item = new JCheckBoxMenuItem(frame.externalProxySettingsAction);
        // This model's isSelected ignores the stored toggle state and reads the configuration each
        // time. The tick therefore follows whether the external proxy is enabled, even after a
        // settings dialog changes it.
        item.setModel(new JToggleButton.ToggleButtonModel() {
            public final boolean isSelected() {
                return context.getConfiguration().getExternalProxyConfiguration().isEnabled();
            }
        });
        add(item);
        item = new JCheckBoxMenuItem(frame.remoteControlSettingsAction);
        item.setModel(new JToggleButton.ToggleButtonModel() {
            public final boolean isSelected() {
                return context.getConfiguration().getRemoteControlConfiguration().isEnabled();
            }
        });
        add(item);
    }

    /**
     * Reports through the context's error channel that a system proxy could not be applied.
     * WindowsProxyItemListener calls this when applying the Windows proxy fails.
     */
    static void showProxyWarning(CharlesContext context) {
        context.error("One or more of the required proxy servers are not currently active. Please check the Proxy " +
                "Settings.");
    }

    /**
     * Builds a recording check box wired the same way as the one the constructor creates inline:
     * disabled at first, with the same three listeners attached.
     */
    private JMenuItem createRecordingItem(final CharlesFrame frame, final CharlesContext context) {
        final JCheckBoxMenuItem recordingItem;
        recordingItem = new JCheckBoxMenuItem("Start Recording");
        recordingItem.setEnabled(false);
        recordingItem.addItemListener(new RecordingItemListener(this, frame, context));
        frame.addPropertyChangeListener(new RecordingEnabledListener(this, context, recordingItem));
        context.getProxyManager().addPropertyChangeListener(new RecordingSessionListener(this, recordingItem, frame));
        return recordingItem;
    }
}
