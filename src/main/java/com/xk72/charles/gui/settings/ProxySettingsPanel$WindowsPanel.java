/*
 * Windows integration panel: the enable box starts from the live Win32 proxy state, and save
 * either applies the proxy settings or disables the system proxy.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxySystemSync;
import com.xk72.charles.win32.Win32Platform;

class ProxySettingsPanel$WindowsPanel extends ProxySettingsPanel$AbstractIntegrationPanel {
	public ProxySettingsPanel$WindowsPanel(ProxySettingsPanel panel, CharlesContext ctx) {
		super(panel, ctx, ctx.getBundle().getString("settings.proxy.windows.name"));
		setHelp(ctx.getBundle().getString("settings.proxy.windows.help"));
		init(ctx.getConfiguration().getProxyConfiguration().getWindowsConfiguration(), Win32Platform.isProxyEnabled());
	}

	public boolean save() {
		// The shared save writes the HTTP, SOCKS and startup choices before this branch runs.
		boolean enabled = save(ctx.getConfiguration().getProxyConfiguration().getWindowsConfiguration());
		if (enabled) {
			ProxySystemSync.applyWindowsProxy();
		} else {
			Win32Platform.disableProxy();
		}
		// Returns true whatever the enable state.
		return true;
	}
}
