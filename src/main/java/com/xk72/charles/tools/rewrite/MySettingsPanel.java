/*
 * Builds the Rewrite tool's settings screen, with a mode toggle and a table of sets on the left
 * and a replaceable editor panel on the right. The table works on deep copies of the configured
 * sets, so edits stay local until save writes the toggle state and the table rows back into the
 * RewriteConfiguration and then calls tool.update. The right panel is swapped through
 * showInRightPanel. Each swap, preSave and save first commits the editor being shown, so edits to
 * the open set are kept before it is replaced or saved.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.SwingFactory;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

class MySettingsPanel extends SettingsPanel {
    RewriteSetsTableModel setsTableModel;
    /**
     * Holds whatever panel is shown on the right, and commitRightPanel saves anything only when
     * this is a RewriteSetPanel.
     */
    JPanel rightPanel;
    RewriteModeToggle pMode;
    final RewriteTool tool;

    public MySettingsPanel(final RewriteTool tool, CharlesContext ctx, String name) {
        super(ctx, name);

        this.tool = tool;

        this.setHelp(ctx.getBundle().getString("tools.Rewrite.help"));

        final RewriteConfiguration configuration = (RewriteConfiguration) tool.getConfiguration();

        this.pMode = new RewriteModeToggle(this);
        pMode.setEnabled(configuration.isToolEnabled());
        pMode.setDebugging(configuration.isDebugging());

        // table for sets
        this.setsTableModel = new RewriteSetsTableModel(this, configuration.getSets());
        RewriteSetsTablePanel setsTable = new RewriteSetsTablePanel(this, this.setsTableModel, tool);

        setsTable.setRowHeight(200);
        setsTable.getTable().setTableHeader(null);
        setsTable.getTable().setRowSelectionAllowed(true);
        setsTable.getTable().setShowGrid(false);
        // Column 0 holds the active checkbox, so it is capped at 30 pixels while the name column
        // takes the rest.
        setsTable.getTable().getColumnModel().getColumn(0).setMaxWidth(30);
        // Selections are limited to one contiguous block of rows, and that block is what the
        // export action writes out.
        setsTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setsTable.setTitle("Sets");

        pMode.tether(setsTable);

        JPanel leftPanel = new JPanel(SwingFactory.createPanelLayout(null, false));
        leftPanel.add(SwingFactory.createTextArea(ctx.getBundle().getString("tools.Rewrite.blurb")));
        leftPanel.add(this.pMode.getComponent());
        leftPanel.add(setsTable.getPanel());

        this.rightPanel = new JPanel(SwingFactory.createPanelLayout(null, false));

        // There are two columns: the left one is 200 lp wide and the right one starts at 400 lp
        // and grows. With two components and wrap, the left and right panels share one row,
        // aligned to the top.
        this.setLayout(new MigLayout("wrap,fill", "[200lp,fill]u[400lp,fill,grow]", "[align top]"));
        this.add(leftPanel);
        this.add(this.rightPanel);

        setsTable.getTable().getSelectionModel().addListSelectionListener(new SetSelectionListener(this, tool, setsTable, ctx));
        pMode.addChangeListener(new PanelChangeListener(this, tool));
    }

    /**
     * Returns the result of the set editor's save, or true when the right panel holds no set
     * editor.
     */
    final boolean commitRightPanel() throws SettingsException {
        if (this.rightPanel instanceof RewriteSetPanel) {
            RewriteSetPanel p = (RewriteSetPanel) this.rightPanel;
            p.preSave();
            return p.save();
        }
        return true;
    }

    /**
     * A commit error is only printed, and the panel is replaced anyway.
     */
    private void replaceRightPanel(JPanel newPanel) {
        try {
            this.commitRightPanel();
        } catch (SettingsException e) {
            e.printStackTrace();
        }

        // The old panel is removed before the new one is added, so the new one takes the second
        // layout cell. validate lays it out and repaint shows it.
        this.remove(this.rightPanel);
        this.rightPanel = newPanel;
        this.add(this.rightPanel);
        this.validate();
        this.repaint();
    }

    /**
     * The commit result is not checked here; save checks it.
     */
    public boolean preSave() throws SettingsException {
        this.commitRightPanel();
        return super.preSave();
    }

    public boolean save() {
        try {
            if (!this.commitRightPanel()) {
                return false;
            }
        } catch (SettingsException e) {
            // save declares no checked exception, so a commit failure surfaces as an unchecked
            // exception instead.
            throw new IllegalStateException("Save editor should not have thrown an exception", e);
        }

        RewriteConfiguration configuration = (RewriteConfiguration) tool.getConfiguration();
        configuration.setToolEnabled(this.pMode.isEnabled());
        configuration.setDebugging(this.pMode.isDebugging());
        // The edited copies held by the table become the configured sets, replacing the previous
        // list.
        configuration.setSets(this.setsTableModel.getRows());

        this.tool.update();

        return true;
    }

    static void showInRightPanel(MySettingsPanel panel, JPanel newPanel) {
        panel.replaceRightPanel(newPanel);
    }
}
