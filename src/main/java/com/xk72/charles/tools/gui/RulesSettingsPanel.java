package com.xk72.charles.tools.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings page of a tool configured by a list of rules: the enable box, then a table of the
 * rules, each edited in the form the subclass creates. Subclasses call init() last in their
 * constructor. The rules are stored into the configuration's list on save.
 */
public abstract class RulesSettingsPanel extends EnabledToolSettingsPanel {

    private final EnabledToolConfiguration configuration;
    private final List rules;
    protected final BeanTableModel model;

    /**
     * The blurb and help come from the bundle keys tools.KEY.blurb and tools.KEY.help.
     */
    public RulesSettingsPanel(CharlesContext ctx, String title, String key, EnabledToolConfiguration configuration, List rules, Class rowClass, String[] columns, String[] properties) {
        super(ctx, title, ctx.getBundle().getString("tools." + key + ".blurb"));
        setHelp(ctx.getBundle().getString("tools." + key + ".help"));
        this.configuration = configuration;
        this.rules = rules;
        // The table edits a copy, so the configuration's list changes only when save runs.
        this.model = new BeanTableModel(new ArrayList(rules), rowClass, columns, properties);
    }

    /**
     * Called once, when the table is built. Every row is edited in that one form.
     */
    protected abstract AbstractSettingsFormPanel createForm();

    protected EnabledToolConfiguration getConfiguration() {
        return configuration;
    }

    protected void afterModePanel() {
        AddRemoveTableHelper table = new AddRemoveTableHelper(model);
        table.setRowEditor(createForm());
        pMode.tether(table);
        add(table.getPanel());
    }

    public boolean save() {
        super.save();
        // The list is refilled in place rather than replaced, so anyone holding the rules list
        // sees the new contents.
        rules.clear();
        rules.addAll(model.getRows());
        // Returns true whatever super.save returned.
        return true;
    }
}
