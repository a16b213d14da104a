/*
 * Owns the five settings panels and acts as their shared item and action listener. Any checkbox
 * change calls updateForms, which refreshes every panel so cross-panel rules, such as SOCKS
 * enabling, stay in step. The Windows and Mac panels are built on every platform, but getPanels
 * hands the dialog only those for the running platform. main shows the panels in a settings dialog
 * with a test context.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.LookAndFeelSetup;
import com.xk72.charles.macosx.MacOSXPlatform;
import com.xk72.charles.win32.Win32Platform;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ProxySettingsPanel implements ActionListener, ItemListener {
	ProxySettingsPanel$ProxiesPanel proxiesPanel;
	ProxySettingsPanel$OptionsPanel optionsPanel;
	ProxySettingsPanel$WindowsPanel windowsPanel;
	ProxySettingsPanel$MacOSXPanel macOSXPanel;
	ProxySettingsPanel$MozillaFirefoxPanel mozillaFirefoxPanel;

	public ProxySettingsPanel(CharlesContext ctx) {
		proxiesPanel = new ProxySettingsPanel$ProxiesPanel(this, ctx);
		optionsPanel = new ProxySettingsPanel$OptionsPanel(this, ctx);
		windowsPanel = new ProxySettingsPanel$WindowsPanel(this, ctx);
		macOSXPanel = new ProxySettingsPanel$MacOSXPanel(this, ctx);
		mozillaFirefoxPanel = new ProxySettingsPanel$MozillaFirefoxPanel(this, ctx);
		// Called only after all five fields are set, because updateForms dereferences each of them
		// and the integration panels read proxiesPanel.
		updateForms();
	}

	public final SettingsPanel[] getPanels() {
		// Windows is checked first, so if both platforms reported available, only the Windows
		// panel would be shown.
		if (Win32Platform.isAvailable()) {
			return new SettingsPanel[]{proxiesPanel, optionsPanel, windowsPanel, mozillaFirefoxPanel};
		} else if (MacOSXPlatform.isAvailable()) {
			return new SettingsPanel[]{proxiesPanel, optionsPanel, macOSXPanel, mozillaFirefoxPanel};
		} else {
			return new SettingsPanel[]{proxiesPanel, optionsPanel, mozillaFirefoxPanel};
		}
	}

	private void updateForms() {
		proxiesPanel.updateForm();
		optionsPanel.updateForm();
		windowsPanel.updateForm();
		macOSXPanel.updateForm();
		mozillaFirefoxPanel.updateForm();
	}

	public void itemStateChanged(ItemEvent e) {
		updateForms();
	}

	public void actionPerformed(ActionEvent e) {
		updateForms();
	}

	public static void main(final String[] args) {
		final CharlesContext ctx = CharlesContext.testInstance();
		final UserInterfaceConfiguration cfg = ctx.getConfiguration().getUserInterfaceConfiguration();
		LookAndFeelSetup.applyLookAndFeel(cfg.getLookAndFeel(), cfg.getDisplayFont(), cfg.getDisplayFontSize());
		final ProxySettingsPanel proxySettings = new ProxySettingsPanel(ctx);
		SettingsDialog dialog = new SettingsDialog((Frame) null, "", proxySettings.getPanels(), ctx);
		dialog.setVisible(true);
		dialog.addWindowListener(new ExitOnWindowClosedListener());
	}
}
