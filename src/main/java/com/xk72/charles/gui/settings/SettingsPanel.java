/*
 * Base class for one page of the settings dialog, keeping the context, title and help text. Its
 * helpers turn field text into numbers, or into a SettingsException that names the field.
 * Subclasses build their widgets, validate in preSave and write configuration in save. The
 * subclasses shown parse their fields in preSave so that bad input surfaces as a SettingsException
 * before save runs. test opens the page alone for subclass main methods.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;

import java.awt.Frame;

import javax.swing.JPanel;

public abstract class SettingsPanel extends JPanel {
    public CharlesContext ctx;
    private String title;
    private String help;

    public SettingsPanel(CharlesContext ctx, String title) {
        this.ctx = ctx;
        this.title = title;
    }

    /**
     * Opens this page alone in a SettingsDialog with no owner frame and an empty title, and
     * attaches an ExitOnWindowClosedListener; the main methods of subclasses call it.
     */
    protected final void test() {
        SettingsDialog dlg = new SettingsDialog((Frame) null, "", this, this.ctx);

        dlg.setVisible(true);
        dlg.addWindowListener(new ExitOnWindowClosedListener());
    }

    /**
     * The default validation accepts everything; subclasses override it to throw a
     * SettingsException carrying a message for the user.
     */
    public boolean preSave() throws SettingsException {
        return true;
    }

    public abstract boolean save();

    protected int prefToInt(String name, String text, boolean canBeEmpty) throws SettingsException {
        try {
            int prefValue;

            // An empty field yields -1 and is rejected unless canBeEmpty, and a typed "-1" is
            // always rejected. Example: "" or "-1" gives "Please enter a number.", "12x" gives
            // "Please enter a valid whole number."
            if ((prefValue = prefToIntSafe(text)) != -1 || (canBeEmpty && text.length() == 0))
                return prefValue;
            else
                throw new SettingsException(name, "Please enter a number.");
        }
        catch (NumberFormatException e) {
            throw new SettingsException(name, "Please enter a valid whole number.");
        }
    }

    protected int prefToInt(String id, String text) throws SettingsException {
        return prefToInt(id, text, false);
    }

    protected double prefToDouble(String name, String text, boolean canBeEmpty) throws SettingsException {
        try {
            double prefValue;

            // As with integers, both empty text and a typed -1 become the -1 marker and are
            // rejected; empty text is accepted as -1 when canBeEmpty.
            if ((prefValue = prefToDoubleSafe(text)) != -1 || (canBeEmpty && text.length() == 0))
                return prefValue;
            else
                throw new SettingsException(name, "Please enter a number.");
        }
        catch (NumberFormatException e) {
            throw new SettingsException(name, "Please enter a valid number.");
        }
    }

    protected double prefToDouble(String id, String text) throws SettingsException {
        return prefToDouble(id, text, false);
    }

    /**
     * Parse errors are not caught here: NumberFormatException reaches the caller, and prefToInt
     * turns it into a SettingsException.
     */
    protected int prefToIntSafe(String text) {
        return (text.length() > 0) ? Integer.parseInt(text) : -1;
    }

    protected double prefToDoubleSafe(String text) {
        return (text.length() > 0) ? Double.parseDouble(text) : -1;
    }

    public String getTitle() {
        return title;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }
}
