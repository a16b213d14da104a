package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.DelegatingAction;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.lib.SwitchingMenu;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Named action slots and menus that the selected tab fills in. The menus and the toolbar hold the
 * slots, so they follow whichever tab is selected.
 */
public class ActionSwitchboard {

    /**
     * Declared before the slot fields, whose initializers put into it; moved below them, it would
     * still be null when they run.
     */
    private final Map actions = new HashMap();
    private final Map menus = new HashMap();
    private Object current;

    public DelegatingAction findAction = slot("find", "Find...");
    public DelegatingAction clearAction = slot("clear", "Clear");
    public DelegatingAction closeAction = slot("close", "Close");
    public DelegatingAction saveAction = slot("save", "Save");
    public DelegatingAction saveAsAction = slot("saveAs", "Save As...");
    public DelegatingAction exportAction = slot("export", "Export...");
    public DelegatingAction repeatAction = slot("repeatTransactionAction", "Repeat");
    public DelegatingAction editAction = slot("editTransactionAction", "Edit");

    ActionSwitchboard() {
        menus.put("view", new SwitchingMenu("View"));
    }

    private DelegatingAction slot(String key, String name) {
        DelegatingAction action = new DelegatingAction(name, null);
        actions.put(key, action);
        return action;
    }

    /**
     * Null for an unknown key.
     */
    public DelegatingAction getAction(String key) {
        return (DelegatingAction) actions.get(key);
    }

    public SwitchingMenu getMenu(String key) {
        // Only "view" exists; any other key gives null.
        return (SwitchingMenu) menus.get(key);
    }

    public boolean isCurrent(Object pane) {
        return pane == current;
    }

    /**
     * Empties every slot and menu, then lets the new pane (may be null) fill them.
     */
    void switchActions(Object pane) {
        // Set first so the pane counts as current while it fills the slots.
        current = pane;
        // Emptied first so nothing from the previous pane survives, even when the new one is not a
        // SavableJPanel.
        for (Iterator it = actions.values().iterator(); it.hasNext();)
            ((DelegatingAction) it.next()).setDelegate(null);
        for (Iterator it = menus.values().iterator(); it.hasNext();)
            ((SwitchingMenu) it.next()).removeAll();
        if (pane instanceof SavableJPanel)
            ((SavableJPanel) pane).switchActions(this);
    }
}
