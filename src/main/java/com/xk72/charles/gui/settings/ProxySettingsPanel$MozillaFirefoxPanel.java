/*
 * Firefox integration panel that adds an optional manual profile path to the shared checkboxes.
 * Ticking manual enables the path field and the browse button. Otherwise updateForm clears and
 * disables them, and it marks an invalid path red. save stores a null path when manual is off.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxySystemSync;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.firefox.FirefoxProfiles;

import java.awt.Color;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

class ProxySettingsPanel$MozillaFirefoxPanel extends ProxySettingsPanel$AbstractIntegrationPanel {
	private JCheckBox manualProfile = new JCheckBox("Manually choose profile path");
	JTextField profilePath = new JTextField();
	private JButton chooseProfilePath = new JButton("Choose...");
	private Color profilePathBackground;

	public ProxySettingsPanel$MozillaFirefoxPanel(ProxySettingsPanel panel, CharlesContext ctx) {
		super(panel, ctx, ctx.getBundle().getString("settings.proxy.mozilla.name"));
		setHelp(ctx.getBundle().getString("settings.proxy.mozilla.help"));
		final ProxyConfiguration cfg = ctx.getConfiguration().getProxyConfiguration();

		// Captured before any red tint is applied, so validateProfilePath can restore the
		// look-and-feel colour.
		profilePathBackground = profilePath.getBackground();

		if (cfg.getFirefoxProfilePath() != null) {
			manualProfile.setSelected(true);
			profilePath.setText(cfg.getFirefoxProfilePath());
		} else {
			// Selection is set before the item listener is added below, so it fires no updateForms
			// during construction.
			manualProfile.setSelected(false);
		}

		manualProfile.addItemListener(panel);
		chooseProfilePath.addActionListener(new BrowseProfileListener(this, panel));
		profilePath.getDocument().addDocumentListener(new ProfilePathDocumentListener(this, panel));

		// init sets the layout and adds the shared boxes, so it must come before the adds below,
		// which then sit after them.
		init(cfg.getMozillaFirefoxConfiguration(), FirefoxProfiles.isProxyEnabled());

		add(manualProfile);
		add(profilePath, "split 2");
		add(chooseProfilePath, "grow 0");
	}

	public boolean save() {
		ProxyConfiguration cfg = ctx.getConfiguration().getProxyConfiguration();
		boolean success = save(cfg.getMozillaFirefoxConfiguration());
		if (!manualProfile.isSelected()) {
			cfg.setFirefoxProfilePath(null);
		} else {
			cfg.setFirefoxProfilePath(profilePath.getText());
		}
		// success is the state of the enable box, not a result of saving.
		if (success) {
			ProxySystemSync.applyFirefoxProxy(false);
		} else {
			FirefoxProfiles.disableProxy();
		}
		return true;
	}

	final void validateProfilePath() {
		// With manual off the path is never tinted, whatever text it holds.
		if (manualProfile.isSelected()) {
			if (profilePath.getText() == null) {
				profilePath.setBackground(Color.red);
				return;
			}
			if (!FirefoxProfiles.isValidProfile(new File(profilePath.getText()))) {
				profilePath.setBackground(Color.red);
				return;
			}
		}
		profilePath.setBackground(profilePathBackground);
	}

	public void updateForm() {
		super.updateForm();
		if (manualProfile.isSelected()) {
			profilePath.setEnabled(true);
			chooseProfilePath.setEnabled(true);
		} else {
			// Clearing here means a later re-tick starts empty rather than with the old path.
			profilePath.setText(null);
			profilePath.setEnabled(false);
			chooseProfilePath.setEnabled(false);
		}
		validateProfilePath();
	}
}
