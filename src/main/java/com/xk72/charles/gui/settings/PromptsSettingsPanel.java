/*
 * Settings panel with two checkboxes, one for the prompt to save sessions and one for the warning
 * when clearing a session. They are loaded from the user interface configuration when the panel is
 * built and written back on save.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.JCheckBox;

import net.miginfocom.swing.MigLayout;

public class PromptsSettingsPanel extends SettingsPanel
{
    private JCheckBox bPromptToSaveSessions = new JCheckBox("Prompt to Save Sessions");
    private JCheckBox bPromptToClearSessions = new JCheckBox("Warn when Clearing Session");

    public PromptsSettingsPanel(CharlesContext ctx)
    {
        super(ctx, "Warnings");

        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
        bPromptToSaveSessions.setSelected(config.isPromptToSaveSessions());
        bPromptToClearSessions.setSelected(config.isPromptToClearSession());
        // A single column that wraps after each component stacks the checkboxes vertically.
        setLayout(new MigLayout("wrap", "[]"));
        add(bPromptToSaveSessions);
        add(bPromptToClearSessions);
    }

    public static void main(String[] args)
    {
        new PromptsSettingsPanel(CharlesContext.testInstance()).test();
    }

    /**
     * Only sets the two configuration flags; unlike the proxy panels, it asks no manager to apply
     * them. The method always returns true.
     */
    public boolean save()
    {
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
        config.setPromptToSaveSessions(bPromptToSaveSessions.isSelected());
        config.setPromptToClearSession(bPromptToClearSessions.isSelected());
        return true;
    }
}
