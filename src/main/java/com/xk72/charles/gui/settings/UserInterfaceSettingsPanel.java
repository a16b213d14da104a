/*
 * Edits the look-and-feel name, text font and text size held in the shared user interface
 * configuration. The constructor copies the stored values into three fields. preSave checks the
 * size text before anything is written. save then maps the fields back, turning the "System
 * Default" entry and an empty font into null so the stored values round-trip.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Preferences for the look and feel and the text font; they are applied at the next start.
 */
public class UserInterfaceSettingsPanel extends SettingsPanel {
    private static final String SYSTEM = "System Default";
    private JComboBox lookAndFeel = new JComboBox();
    private JTextField displayFont = new JTextField(12);
    private JTextField displayFontSize = new JTextField(3);

    public UserInterfaceSettingsPanel(CharlesContext ctx) {
        super(ctx, "User Interface");
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
        // SYSTEM goes first so that a null setting has its own entry; the installed look and feel
        // names follow in the order UIManager reports them.
        lookAndFeel.addItem(SYSTEM);
        UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
        for (int i = 0; i < lafs.length; i++)
            lookAndFeel.addItem(lafs[i].getName());
        // The box is editable so a name that is not installed can be typed or kept. On an editable
        // box, setSelectedItem shows such a value even though it is not in the list.
        lookAndFeel.setEditable(true);
        lookAndFeel.setSelectedItem(config.getLookAndFeel() != null ? config.getLookAndFeel() : SYSTEM);
        displayFont.setText(config.getDisplayFont() != null ? config.getDisplayFont() : "");
        // The size is stored as an int, so 12 becomes the text "12".
        displayFontSize.setText("" + config.getDisplayFontSize());

        setLayout(new MigLayout("wrap 2", "[][fill,grow]"));
        add(new JLabel("Look and feel:"));
        add(lookAndFeel);
        add(new JLabel("Text font (empty for default):"));
        add(displayFont);
        add(new JLabel("Text size:"));
        add(displayFontSize);
        add(new JLabel("Changes take effect when the program is started again."), "span");
    }

    public boolean preSave() throws SettingsException {
        // The converted value is discarded. The call matters only for the SettingsException that
        // preSave declares, which stops the save before any field is written.
        prefToInt("Text size", displayFontSize.getText());
        return true;
    }

    public boolean save() {
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
        // Comparing against SYSTEM first keeps the sentinel out of the configuration; text typed
        // into the editable box arrives as a String for the cast.
        config.setLookAndFeel(SYSTEM.equals(lookAndFeel.getSelectedItem()) ? null : (String) lookAndFeel.getSelectedItem());
        config.setDisplayFont(displayFont.getText().length() > 0 ? displayFont.getText() : null);
        config.setDisplayFontSize(prefToIntSafe(displayFontSize.getText()));
        return true;
    }
}
