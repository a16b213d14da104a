/*
 * Edits one RewriteSet through a name field, a table of locations and a table of rules with add,
 * remove and reorder buttons. The rules table model is built on set.getRules(), and rule details
 * open in a separate non-modal dialog through editRule. save copies the typed name and the
 * location rows back into the set.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.LocationsTablePanel;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.lib.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class RewriteSetPanel extends SettingsPanel {
    JTextField nameField;
    RewriteRulesTableModel rulesTableModel;
    private LocationsTablePanel hostsTable;
    private RewriteSet set;

    private static void openTestWindow() {
        RewriteSetPanel pane = new RewriteSetPanel(new RewriteSet(), CharlesContext.testInstance());
        pane.test();
    }

    public RewriteSetPanel(RewriteSet set, CharlesContext ctx) {
        super(ctx, "Rewrite Set");

        this.nameField = new JTextField();
        this.nameField.setText(set.getName());
        this.set = set;

        this.nameField.getDocument().addDocumentListener(new SetNameListener(this, set));

        this.rulesTableModel = new RewriteRulesTableModel(this, set.getRules());
        AddRemoveTableHelper rulesTablePanel = new AddRemoveUpDownTableHelper(rulesTableModel);
        rulesTablePanel.setTitle("Rules");
        rulesTablePanel.getTable().setTableHeader(null);
        rulesTablePanel.getTable().setShowGrid(false);
        rulesTablePanel.getTable().setRowSelectionAllowed(true);
        // The first rules column is the active checkbox and the second is the short type text, so
        // both are capped to leave width for the description.
        rulesTablePanel.getTable().getColumnModel().getColumn(0).setMaxWidth(30);
        rulesTablePanel.getTable().getColumnModel().getColumn(1).setMaxWidth(60);
        rulesTablePanel.setRowEditor(new RuleTableActions(this));

        // There are two columns: labels, then fields that grow. The tables use "span,grow" to take
        // the full width and any extra height.
        this.setLayout(new MigLayout("wrap,fill,ins 0", "[][fill,grow]"));
        this.add(new JLabel("Name:"), "label");
        this.add(this.nameField);

        this.hostsTable = new LocationsTablePanel(set.getHosts().getLocationPatterns(), ctx);
        this.hostsTable.setTitle("Locations");
        this.add(this.hostsTable.getPanel(), "span,grow");

        this.add(rulesTablePanel.getPanel(), "span,grow");
    }

    public boolean save() {
        // Ends any cell edit in progress, so the value being typed is in the model before the rows
        // are read.
        TableUtils.stopEditing(this.hostsTable.getTable());

        this.set.setName(this.nameField.getText());
        // Replaces the set's pattern configuration with a new one built from the table rows,
        // instead of editing the old one.
        this.set.setHosts(new LocationPatternConfiguration(this.hostsTable.getModel().getRows()));
        // Always returns true, so a set editor never blocks MySettingsPanel.save.
        return true;
    }

    private void openRuleDialog(RewriteRule rule, int index) {
        RewriteRulePanel p = new RewriteRulePanel(this.ctx);
        p.setRule(rule);

        SettingsDialog.SubSettingsDialog d = new SettingsDialog.SubSettingsDialog(this, "Rewrite Rule", p, this.ctx);
        d.addChangeListener(new RuleChangeListener(this, index, rule));
        // The dialog is non-modal, so it does not block the settings window. The listener is given
        // the row index and rule so it knows which row it belongs to.
        d.setModal(false);
        d.setVisible(true);
    }

    /**
     * A static entry point that lets other classes in this package reach the private
     * openRuleDialog.
     */
    static void editRule(RewriteSetPanel panel, RewriteRule rule, int index) {
        panel.openRuleDialog(rule, index);
    }
}
