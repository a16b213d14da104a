/*
 * Settings page with three check boxes for the startup options. The constructor loads them from
 * the StartupConfiguration, and save writes the three states back, always returning true because
 * check boxes need no validation.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.StartupConfiguration;

import javax.swing.JCheckBox;

import net.miginfocom.swing.MigLayout;

public class StartupSettingsPanel extends SettingsPanel {
    private JCheckBox bNewSession, bThrottling, bCheckUpdates;

    public StartupSettingsPanel(CharlesContext ctx) {
        super(ctx, "Startup");

        StartupConfiguration config = ctx.getConfiguration().getStartupConfiguration();

        bNewSession = new JCheckBox("Create New Session");
        bNewSession.setSelected(config.isNewSession());

        bThrottling = new JCheckBox("Start Throttling");
        bThrottling.setSelected(config.isThrottling());

        bCheckUpdates = new JCheckBox("Check for Updates");
        bCheckUpdates.setSelected(config.isCheckUpdates());

        // Single-column layout where wrap puts each added check box on its own row, in the order
        // they are added below.
        setLayout(new MigLayout("wrap", "[]"));

        add(bNewSession);
        add(bThrottling);
        add(bCheckUpdates);
    }

    /**
     * Shows this page alone with a test context.
     */
    public static void main(String[] args) {
        new StartupSettingsPanel(CharlesContext.testInstance()).test();
    }

    public boolean save() {
        StartupConfiguration config = ctx.getConfiguration().getStartupConfiguration();

        config.setNewSession(bNewSession.isSelected());
        config.setThrottling(bThrottling.isSelected());
        config.setCheckUpdates(bCheckUpdates.isSelected());

        return true;
    }
}
