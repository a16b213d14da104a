/*
 * Panel for SSL decryption and the proxy bypass host list. The list becomes text through
 * PortListParser.formatList and is read back through parseList. save reconfigures the proxy
 * manager so the changes take effect at once.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.SwingFactory;
import com.xk72.charles.lib.PortListParser;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;

class ProxySettingsPanel$OptionsPanel extends SettingsPanel {
	private JCheckBox decryptSSL = new JCheckBox("Decrypt SSL");
	private JTextArea bypassDomains = new JTextArea(4, 20);

	public ProxySettingsPanel$OptionsPanel(ProxySettingsPanel panel, CharlesContext ctx) {
		super(ctx, ctx.getBundle().getString("settings.proxy.options.name"));
		setHelp(ctx.getBundle().getString("settings.proxy.options.help"));
		final ProxyConfiguration cfg = ctx.getConfiguration().getProxyConfiguration();
		loadConfiguration(cfg);

		setLayout(SwingFactory.createPanelLayout(null, false));
		add(decryptSSL);
		add(new JLabel("Bypass proxies for the following Hosts & Domains:"));
		add(bypassDomains);
	}

	final void loadConfiguration(ProxyConfiguration cfg) {
		decryptSSL.setSelected(cfg.isDecryptSSL());
		bypassDomains.setText(PortListParser.formatList(cfg.getBypassDomains()));
	}

	/**
	 * No control here depends on another, so there is nothing to enable or disable.
	 */
	public void updateForm() {

	}

	public boolean save() {
		ProxyConfiguration cfg = ctx.getConfiguration().getProxyConfiguration();
		cfg.setDecryptSSL(decryptSSL.isSelected());
		cfg.setBypassDomains(PortListParser.parseList(bypassDomains.getText()));
		ctx.getProxyManager().reconfigure();
		// Returns true even if reconfigure fails, unlike the proxies panel, which returns
		// reconfigure's result.
		return true;
	}
}
