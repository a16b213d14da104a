/*
 * Settings panel for MirrorTool that adds a "Save to" row, with a Choose button, to the
 * selected-hosts panel. preSave refuses a missing or invalid directory while the mode is enabled.
 * save writes the path into the tool's configuration, runs the superclass save, and then calls
 * mirrorTool.update so the tool applies the new settings.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.tools.gui.SelectedHostsToolSettingsPanel;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class MirrorTool$MySettingsPanel extends SelectedHostsToolSettingsPanel {

    /**
     * Package-visible so SavePathChooserListener can fill in the chosen directory.
     */
    JTextField tfPath;

    final MirrorTool mirrorTool;

    public MirrorTool$MySettingsPanel(MirrorTool mirrorTool, CharlesContext ctx, String title) {
        super(ctx, title, ctx.getBundle().getString("tools.Mirror.blurb"));
        this.mirrorTool = mirrorTool;
        setHelp(ctx.getBundle().getString("tools.Mirror.help"));
        init();
    }

    protected com.xk72.charles.tools.lib.SelectedHostsToolConfiguration getConfiguration() {
        return (com.xk72.charles.tools.lib.SelectedHostsToolConfiguration) mirrorTool.getConfiguration();
    }

    /**
     * Checks only when the mode is enabled. An empty field, a path that does not exist and a path
     * that is not a directory each throw a SettingsException; otherwise the superclass checks run.
     */
    public boolean preSave() throws SettingsException {
        if (pMode.isEnabled()) {
            if (tfPath.getText() == null || tfPath.getText().length() == 0) {
                throw new SettingsException(null, "Please choose a directory to save to before enabling the Mirror tool.");
            }
            else {
                File dir = new File(tfPath.getText());
                if (!dir.exists()) {
                    throw new SettingsException(null, "The chosen save directory does not exist.");
                }
                else if (!dir.isDirectory()) {
                    throw new SettingsException(null, "The chosen save directory exists but is not a directory.");
                }
            }
        }
        return super.preSave();
    }

    protected void afterModePanel() {
        MirrorTool$MirrorConfiguration conf = (MirrorTool$MirrorConfiguration) getConfiguration();

        JPanel pPath = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow][]"));
        pPath.add(new JLabel("Save to:"));
        tfPath = new JTextField();
        tfPath.setText(conf.getSavePath());
        pPath.add(tfPath);
        JButton bPath = new JButton("Choose...");
        bPath.addActionListener(new SavePathChooserListener(this, conf));
        pPath.add(bPath);
        // The row is tethered to the mode panel, so its enabled state follows that panel.
        pMode.tether(pPath, false);
        add(pPath);
    }

    public boolean save() {
        MirrorTool$MirrorConfiguration conf = (MirrorTool$MirrorConfiguration) getConfiguration();
        // The path is stored before the superclass save and the tool update, so both see it.
        conf.setSavePath(tfPath.getText());
        super.save();
        mirrorTool.update();
        return true;
    }

}
