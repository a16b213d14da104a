package com.xk72.charles.tools.lib;

import com.xk72.charles.gui.settings.SettingsPanel;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * A tool: built with a CharlesContext argument, then init() once and update() at start and after
 * each change of its configuration.
 */
public interface Tool extends Activatable {

    public void init();

    public void update();

    public String getName();

    /** The menu action the tool's menu item is built on. */
    public Action getAction();

    /**
     * The menu action toggles a tool by activating it with the negation of this.
     */
    public boolean isActive();

    public void addToolListener(ToolListener l);

    /** May be null. */
    public KeyStroke getAccelerator();

    /**
     * When false, the menu action toggles the tool instead of opening settings, unless it was
     * built settings-only.
     */
    public boolean hasSettingsPanel();

    public SettingsPanel getSettingsPanel();

}
