/*
 * Throttling settings page with three parts: a mode panel for enabled, disabled or selected hosts,
 * a global throttle configuration panel, and a host table edited through ThrottleHostFormPanel.
 * Edits go to working copies, namely the custom preset list and cloned host rows, and reach
 * ThrottlingConfiguration only in save. preSave validates the global fields first, so save can
 * treat a parse failure as an IllegalStateException. The table model, form and preset actions
 * reach findPreset, globalConfig and customPresets through package-level fields and static
 * accessors.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleSetting;
import com.xk72.charles.gui.lib.SwingFactory;
import com.xk72.charles.gui.lib.RowModel;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.tools.gui.ToolModePanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class ThrottleSettingsPanel extends SettingsPanel {
    private ToolModePanel modePanel;

    // throttle hosts and custom presets
    private ThrottleSettingsPanel$ThrottleHostTableModel tableModel;
    /**
     * Working copy of the custom presets; the preset actions add to and remove from it, and it is
     * stored only in save().
     */
    List customPresets;

    // global throttle config
    ThrottleConfigurationPanel globalConfig;

    public ThrottleSettingsPanel(CharlesContext ctx) {
        super(ctx, ctx.getBundle().getString("tools.Throttling.name"));

        ThrottlingConfiguration config = ctx.getConfiguration().getThrottlingConfiguration();
        customPresets = new ArrayList(config.getCustomPresets());
        setLayout(SwingFactory.createPanelLayout());

        // mode panel
        modePanel = new ToolModePanel(getTitle(), ToolModePanel.ENABLED_DISABLED_SELECTED, "hosts");
        // The enabled state comes from the proxy manager's live throttling flag, not from the
        // stored configuration.
        modePanel.setEnabled(ctx.getProxyManager().isThrottling());
        modePanel.setSelectedHosts(config.isSelectedHosts());
        this.add(modePanel.getComponent());

        // global throttle configuration settings
        globalConfig = new ThrottleConfigurationPanel(this, null);
        globalConfig.setThrottleSetting(config.getGlobalThrottleSetting());
        JPanel globalSettingsPanel = globalConfig.getPanel();
        globalSettingsPanel.setBorder(SwingFactory.createTitledBorder("Global Throttle Configuration"));
        modePanel.tether(globalSettingsPanel, false);
        this.add(globalSettingsPanel);

        // host throttle configuration
        tableModel = new ThrottleSettingsPanel$ThrottleHostTableModel(this, config.getHosts().getList());
        AddRemoveTableHelper hostsTable = new AddRemoveTableHelper(new RowModel(tableModel), new ThrottleTableCustomiser(this));
        hostsTable.setRowEditor(new ThrottleSettingsPanel$ThrottleHostFormPanel(this, ctx, this));
        hostsTable.setTitle("Hosts");
        hostsTable.setRowHeight(100);
        modePanel.tether(hostsTable);
        this.add(hostsTable.getPanel());
    }

    /**
     * Permanent presets are checked before custom ones, so a custom preset with the same values as
     * a permanent one is never returned. No match gives null, and the table then shows the raw
     * setting.
     */
    private ThrottlingConfiguration$ThrottlePreset findPreset(ThrottlingConfiguration$ThrottleSetting setting) {
        if (setting == null)
            return null;

        // search the fixed presets
        for (int i = 0; i < ThrottlingConfiguration.PERMANENT_PRESETS.length; i++) {
            if (ThrottlingConfiguration.PERMANENT_PRESETS[i].contentEquals(setting))
                return ThrottlingConfiguration.PERMANENT_PRESETS[i];
        }

        // search the custom throttle presets
        for (int i = 0; i < customPresets.size(); i++) {
            ThrottlingConfiguration$ThrottlePreset preset = (ThrottlingConfiguration$ThrottlePreset) customPresets.get(i);
            if (preset.contentEquals(setting))
                return preset;
        }

        return null;
    }

    public static void main(String[] args) {
        new ThrottleSettingsPanel(CharlesContext.testInstance()).test();
    }

    /**
     * Drops the decimal part when the value is whole: 2.0 gives "2" and 2.5 gives "2.5". Values
     * outside the int range fail the cast test, so 3e10 prints as "3.0E10".
     */
    private static String formatNumber(double n) {
        if ((int) n == n)
            return "" + (int) n;
        else
            return "" + n;
    }

    /**
     * Building a preset from the global fields throws a SettingsException for bad input, stopping
     * the save before any configuration is changed.
     */
    public boolean preSave() throws SettingsException {
        globalConfig.getAsPreset();

        return super.preSave();
    }

    public boolean save() {
        ThrottlingConfiguration config = ctx.getConfiguration().getThrottlingConfiguration();

        try {
            config.configure(globalConfig.getAsPreset());
        }
        catch (SettingsException e) {
            throw new IllegalStateException("ThrottleConfigurationPanel.getAsPreset through SettingsException");
        }

        config.setSelectedHosts(modePanel.isSelectedHosts());

        // The global setting, selected-hosts flag and host rows are stored before updateThrottling
        // runs; the custom presets and the enabled flag are set after it.
        config.getHosts().setList(tableModel.getRows());
        ctx.getProxyManager().updateThrottling();
        config.setCustomPresets(customPresets);
        ctx.getProxyManager().setThrottling(modePanel.isEnabled());

        return true;
    }

    /**
     * Static accessors give the separate table model and form classes access to the private
     * helpers; formatNumber ignores its panel argument.
     */
    static String formatNumber(ThrottleSettingsPanel panel, double n) {
        return formatNumber(n);
    }

    static ThrottlingConfiguration$ThrottlePreset findPreset(ThrottleSettingsPanel panel,
            ThrottlingConfiguration$ThrottleSetting setting) {
        return panel.findPreset(setting);
    }
}
