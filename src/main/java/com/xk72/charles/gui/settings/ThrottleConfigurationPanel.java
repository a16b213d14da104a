package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration$PermanentThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleSetting;
import com.xk72.charles.gui.lib.EnableAwareJPanel;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The six throttle values with a preset chooser and New / Delete preset buttons, for the global
 * setting and for one host. A host panel (built with an initial setting) also offers "Global",
 * which leaves the host on the global setting.
 */
final class ThrottleConfigurationPanel {
    private static final String GLOBAL = "Global";
    private static final String CUSTOM = "Custom";

    final ThrottleSettingsPanel panel;
    private final ThrottlingConfiguration$ThrottleSetting initial;
    private final JPanel view = new EnableAwareJPanel(new MigLayout("wrap 4,fillx", "[][fill,grow][][fill,grow]"));
    private final JButton deletePreset;
    Component parentComponent = view;
    JComboBox presetComboBox = new JComboBox();
    JTextField bandwidthDownField = new JTextField(6);
    JTextField bandwidthUpField = new JTextField(6);
    JTextField utilisationDownField = new JTextField(6);
    JTextField utilisationUpField = new JTextField(6);
    JTextField latencyField = new JTextField(6);
    JTextField mtuField = new JTextField(6);
    /**
     * Set while the fields or the selection are changed from code, so the listeners do not act.
     */
    boolean updating;

    ThrottleConfigurationPanel(ThrottleSettingsPanel panel, ThrottlingConfiguration$ThrottleSetting initial) {
        this.panel = panel;
        this.initial = initial;
        if (initial != null)
            presetComboBox.addItem(GLOBAL);
        presetComboBox.addItem(CUSTOM);
        for (int i = 0; i < ThrottlingConfiguration.PERMANENT_PRESETS.length; i++)
            presetComboBox.addItem(ThrottlingConfiguration.PERMANENT_PRESETS[i]);
        for (int i = 0; i < panel.customPresets.size(); i++)
            presetComboBox.addItem(panel.customPresets.get(i));
        presetComboBox.setMaximumRowCount(presetComboBox.getItemCount());
        presetComboBox.addItemListener(new ThrottlePresetItemListener(this, panel));

        JButton newPreset = new JButton(new NewThrottlePresetAction(this, panel));
        newPreset.setText("New...");
        deletePreset = new JButton(new DeleteThrottlePresetAction(this, panel));
        deletePreset.setText("Delete");

        view.add(new JLabel("Preset:"));
        view.add(presetComboBox, "span 3,split 3");
        view.add(newPreset, "grow 0");
        view.add(deletePreset, "grow 0");
        addField("Download bandwidth (kbps):", bandwidthDownField);
        addField("Upload bandwidth (kbps):", bandwidthUpField);
        addField("Download utilisation (%):", utilisationDownField);
        addField("Upload utilisation (%):", utilisationUpField);
        addField("Round-trip latency (ms):", latencyField);
        addField("MTU (bytes):", mtuField);

        if (initial != null)
            setThrottleSetting(initial);
    }

    private void addField(String label, JTextField field) {
        view.add(new JLabel(label));
        view.add(field);
        field.getDocument().addDocumentListener(new ThrottleDocumentListener(this, panel));
        field.addFocusListener(new ThrottleFocusListener(this, panel));
    }

    JPanel getPanel() {
        return view;
    }

    /**
     * Null shows the global values and, on a host panel, selects "Global".
     */
    void setThrottleSetting(ThrottlingConfiguration$ThrottleSetting setting) {
        updating = true;
        if (setting == null && initial != null)
            presetComboBox.setSelectedItem(GLOBAL);
        applyPreset(setting);
        updating = false;
        refresh();
    }

    /**
     * The values in the fields, or null while "Global" is selected.
     */
    ThrottlingConfiguration$ThrottleSetting getAsPreset() throws SettingsException {
        return presetComboBox.getSelectedItem() == GLOBAL ? null : parseFields();
    }

    private ThrottlingConfiguration$ThrottleSetting parseFields() throws SettingsException {
        ThrottlingConfiguration$ThrottleSetting setting = new ThrottlingConfiguration$ThrottleSetting();
        setting.setBandwidthDown(panel.prefToDouble("Download bandwidth", bandwidthDownField.getText()));
        setting.setBandwidthUp(panel.prefToDouble("Upload bandwidth", bandwidthUpField.getText()));
        setting.setUtilisationDown(panel.prefToInt("Download utilisation", utilisationDownField.getText()));
        setting.setUtilisationUp(panel.prefToInt("Upload utilisation", utilisationUpField.getText()));
        setting.setLatency(panel.prefToInt("Round-trip latency", latencyField.getText()));
        setting.setMtu(panel.prefToInt("MTU", mtuField.getText()));
        return setting;
    }

    private ThrottlingConfiguration$ThrottleSetting globalValues() {
        if (panel.globalConfig != null && panel.globalConfig != this) {
            try {
                return panel.globalConfig.parseFields();
            } catch (SettingsException e) {
                // the global fields are being edited; fall back below
            }
        }
        return initial != null ? initial : new ThrottlingConfiguration$ThrottleSetting();
    }

    /**
     * Fills the fields from the preset, or from the global values when it is null.
     */
    void applyPreset(ThrottlingConfiguration$ThrottleSetting preset) {
        if (preset == null)
            preset = globalValues();
        bandwidthDownField.setText(ThrottleSettingsPanel.formatNumber(panel, preset.getBandwidthDown()));
        bandwidthUpField.setText(ThrottleSettingsPanel.formatNumber(panel, preset.getBandwidthUp()));
        utilisationDownField.setText("" + preset.getUtilisationDown());
        utilisationUpField.setText("" + preset.getUtilisationUp());
        latencyField.setText("" + preset.getLatency());
        mtuField.setText("" + preset.getMtu());
    }

    void fieldsChanged() {
        if (!updating)
            refresh();
    }

    /**
     * Only custom presets can be deleted.
     */
    void selectionChanged() {
        Object item = presetComboBox.getSelectedItem();
        deletePreset.setEnabled(item instanceof ThrottlingConfiguration$ThrottlePreset && !(item instanceof ThrottlingConfiguration$PermanentThrottlePreset));
    }

    /**
     * Selects the entry that matches the fields: "Global" while they still hold the global values,
     * else the first preset with the same values, else "Custom".
     */
    void refresh() {
        Object item = CUSTOM;
        try {
            ThrottlingConfiguration$ThrottleSetting setting = parseFields();
            ThrottlingConfiguration$ThrottlePreset preset = ThrottleSettingsPanel.findPreset(panel, setting);
            if (presetComboBox.getSelectedItem() == GLOBAL && setting.contentEquals(globalValues()))
                item = GLOBAL;
            else if (preset != null)
                item = preset;
        } catch (SettingsException e) {
            // not a complete setting: Custom
        }
        updating = true;
        presetComboBox.setSelectedItem(item);
        updating = false;
        selectionChanged();
    }
}
