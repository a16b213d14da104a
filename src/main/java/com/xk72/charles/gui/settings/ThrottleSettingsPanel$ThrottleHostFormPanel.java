/*
 * Editor form for one throttled host row, pairing a location pattern editor with a throttle
 * configuration panel. setValue loads a host into both editors, and preSave checks the throttle
 * fields by building a preset. save writes the pattern and throttle back into the same host object
 * and turns a SettingsException into an IllegalStateException, so it relies on preSave having run
 * first on the same field values.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleHost;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleSetting;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.SwingFactory;
import com.xk72.charles.gui.lib.LocationEditor;

import java.awt.Component;

import javax.swing.JPanel;

class ThrottleSettingsPanel$ThrottleHostFormPanel extends AbstractSettingsFormPanel {
    private LocationEditor location;
    private ThrottleConfigurationPanel throttleConfigPanel;

    private ThrottlingConfiguration$ThrottleHost value;
    final ThrottleSettingsPanel settingsPanel;

    public ThrottleSettingsPanel$ThrottleHostFormPanel(ThrottleSettingsPanel panel, CharlesContext ctx, Component parentComponent) {
        super(ctx, "Edit Host", parentComponent);
        this.settingsPanel = panel;
        setHelp(ctx.getBundle().getString("tools.Throttling.editor.help"));
        this.setLayout(SwingFactory.createPanelLayout(null, false));

        location = new LocationEditor();

        // The editor starts from the current global throttle values; if those global fields do not
        // parse, it falls back to an empty ThrottleSetting instead of failing the whole settings
        // page.
        try {
            throttleConfigPanel = new ThrottleConfigurationPanel(panel, panel.globalConfig.getAsPreset());
        }
        catch (SettingsException e) {
            throttleConfigPanel = new ThrottleConfigurationPanel(panel, new ThrottlingConfiguration$ThrottleSetting());
        }

        add(location.getPanel());
        JPanel throttlePanel = throttleConfigPanel.getPanel();
        throttlePanel.setBorder(SwingFactory.createTitledBorder("Throttle Configuration"));
        add(throttlePanel);
        String blurb = ctx.getBundle().getString("tools.Throttling.editor.blurb");
        // The blurb text area is added only when the bundle gives non-empty text.
        if (blurb != null && blurb.length() > 0)
        {
            Component label = SwingFactory.createTextArea(blurb);
            add(label, "span,left,growx");
        }
    }

    public void setValue(ThrottlingConfiguration$ThrottleHost value) {
        this.value = value;
        location.setPattern(value.getPattern());
        throttleConfigPanel.setThrottleSetting(value.getThrottle());
    }

    public ThrottlingConfiguration$ThrottleHost getValue() {
        return value;
    }

    public boolean preSave() throws SettingsException {
        throttleConfigPanel.getAsPreset();

        return super.preSave();
    }

    public boolean save() {
        // The host passed to setValue is changed in place, so save needs setValue to have been
        // called first. The table holds clones, so the configuration is untouched until the page
        // saves.
        value.setPattern(location.getPattern());
        try {
            value.setThrottle(throttleConfigPanel.getAsPreset());
        }
        catch (SettingsException e) {
            throw new IllegalStateException("ThrottleSettingsPanel.ThrottleHostFormPanel throttleConfigPanel threw SettingsException");
        }

        return true;
    }

    public void setValue(Object o) {
        setValue((ThrottlingConfiguration$ThrottleHost) o);
    }
}
