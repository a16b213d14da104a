/*
 * Mac OS X integration panel whose enable box starts from the system's live proxy state.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxySystemSync;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.macosx.MacOSXPlatform;

class ProxySettingsPanel$MacOSXPanel extends ProxySettingsPanel$AbstractIntegrationPanel {

	public ProxySettingsPanel$MacOSXPanel(ProxySettingsPanel panel, CharlesContext ctx) {
		super(panel, ctx, ctx.getBundle().getString("settings.proxy.macosx.name"));
		setHelp(ctx.getBundle().getString("settings.proxy.macosx.help"));
		// Off the Mac platform the enable box starts unticked.
		init(ctx.getConfiguration().getProxyConfiguration().getMacOSXConfiguration(), MacOSXPlatform.isAvailable() ? MacOSXPlatform.getProxyManager().isProxyEnabled() : false);
	}

	public boolean save() {
		ProxyConfiguration cfg = ctx.getConfiguration().getProxyConfiguration();
		boolean enabled = save(cfg.getMacOSXConfiguration());
		// Config is saved on any platform, but system settings are only touched when the Mac
		// platform is available; save returns true either way.
		if (MacOSXPlatform.isAvailable()) {
			if (enabled) {
				ProxySystemSync.applyMacOSXProxy();
			} else {
				MacOSXPlatform.getProxyManager().restoreProxies();
			}
		}
		return true;
	}
}
