/*
 * Settings tab for recording limits and ignored hosts. The constructor fills two text fields and a
 * host-pattern table from the recording configuration, preSave validates both numbers, and save
 * writes everything back. SettingsDialog runs preSave on every panel before any save, so save can
 * parse the text without reporting errors itself. An empty Max Requests field stands for no limit
 * and is stored as 0.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.gui.lib.LocationsTablePanel;
import com.xk72.charles.gui.lib.SwingFactory;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class RecordingSettingsPanel extends SettingsPanel {

    private LocationsTablePanel ignoreTable;
    private JTextField fLimit = new JTextField(4);
    private JTextField fMaxTransactions = new JTextField(4);

    public RecordingSettingsPanel(CharlesContext ctx) {
        super(ctx, "Recording");
        RecordingConfiguration conf = ctx.getConfiguration().getRecordingConfiguration();

        // A stored maximum of 0 or less is shown as an empty field, so 0 becomes "" and 5000
        // becomes "5000".
        fMaxTransactions.setText(conf.getMaxTransactions() > 0 ? conf.getMaxTransactions() + "" : "");
        fLimit.setText(conf.getLimit() + "");

        setLayout(SwingFactory.createPanelLayout());

        JPanel limitsPanel;
        limitsPanel = new JPanel(new MigLayout("fill", "[label][fill,grow][label][fill,grow]"));
        limitsPanel.setBorder(new TitledBorder("Recording Limits"));
        limitsPanel.add(new JLabel("Max Requests:"));
        limitsPanel.add(fMaxTransactions);
        limitsPanel.add(new JLabel("Recording Size Limit (MB):"));
        limitsPanel.add(fLimit);
        add(limitsPanel);

        ignoreTable = new LocationsTablePanel(conf.getIgnoreHosts().getLocationPatterns(), ctx);
        ignoreTable.setTitle("Ignore Hosts");
        add(ignoreTable.getPanel());
    }

    public static void main(String[] args) {
        RecordingSettingsPanel panel = new RecordingSettingsPanel(CharlesContext.testInstance());
        panel.test();
    }

    @Override
    public boolean preSave() throws SettingsException {
        // The parsed value is not kept here; the call only checks the text, and save parses it
        // again.
        prefToInt("Recording Size Limit", fLimit.getText());
        if (fMaxTransactions.getText().length() > 0) {
            int max = prefToInt("Max Requests", fMaxTransactions.getText());
            // Zero and negative values are rejected because 0 is the stored value for no limit,
            // which the user reaches only by leaving the field empty.
            if (max <= 0) {
                throw new SettingsException("Max Requests", "Value must be empty or greater than 0.");
            }
        }
        return true;
    }

    public boolean save() {
        RecordingConfiguration conf = ctx.getConfiguration().getRecordingConfiguration();

        conf.setLimit(prefToIntSafe(fLimit.getText()));
        if (fMaxTransactions.getText().length() > 0) {
            int maxTransactions = prefToIntSafe(fMaxTransactions.getText());
            // The warning appears on every save with a non-empty field, even when the value has
            // not changed.
            JOptionPane.showMessageDialog(RecordingSettingsPanel.this,
                    "A recording limit means that old requests will automatically be cleared\n" +
                            "from the session when the limit is reached. Please ensure that the limit\n" +
                            "is set high enough so that you do not unexpectedly lose data.",
                    "Recording Limits", JOptionPane.INFORMATION_MESSAGE);
            conf.setMaxTransactions(maxTransactions);
        } else {
            conf.setMaxTransactions(0);
        }

        // The rows currently in the table become a new pattern configuration, which replaces the
        // previous ignore list as a whole.
        conf.setIgnoreHosts(new LocationPatternConfiguration(ignoreTable.getModel().getRows()));

        return true;
    }

}
