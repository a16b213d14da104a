/*
 * Table model for the throttled host list, with a Host column for the pattern and a Throttle
 * column for the host's throttle. It works on clones of the given hosts, so table edits reach the
 * configuration only when the settings panel saves the rows.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration$ThrottleHost;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleSetting;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ThrottleSettingsPanel$ThrottleHostTableModel extends AbstractRowsTableModel {
    final ThrottleSettingsPanel settingsPanel;

    public ThrottleSettingsPanel$ThrottleHostTableModel(ThrottleSettingsPanel panel, List list) {
        super(new ArrayList(list.size()));
        this.settingsPanel = panel;

        // duplicate the original list to leave the configuration unharmed
        for (Iterator it = list.iterator(); it.hasNext();)
            rows.add(((ThrottlingConfiguration$ThrottleHost) it.next()).clone());
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int row, int column) {
        ThrottlingConfiguration$ThrottleHost host = (ThrottlingConfiguration$ThrottleHost) rows.get(row);
        ThrottlingConfiguration$ThrottleSetting setting;

        switch (column) {
            case 0:
                return host.getPattern();
            case 1:
                // A throttle that matches a permanent or custom preset by content is returned as
                // that preset, otherwise as the setting itself. A null throttle shows the text
                // "Global".
                setting = host.getThrottle();

                if (setting != null)
                {
                    ThrottlingConfiguration$ThrottlePreset preset = ThrottleSettingsPanel.findPreset(settingsPanel, setting);
                    if (preset != null)
                        return preset;
                    else
                        return setting;
                }
                else
                    return "Global";
        }

        // Column indexes other than 0 and 1 yield null, here and in the column class and column
        // name methods.
        return null;
    }

    public Class getColumnClass(int column) {
        switch (column) {
            case 0:     return String.class;
            case 1:     return ThrottlingConfiguration$ThrottleSetting.class;
        }

        return null;
    }

    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "Host";
            case 1:
                return "Throttle";
        }

        return null;
    }

    /**
     * Added rows start from a new ThrottleHost, which the host form then edits.
     */
    public ThrottlingConfiguration$ThrottleHost newRow() {
        return new ThrottlingConfiguration$ThrottleHost();
    }
}
