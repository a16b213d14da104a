package com.xk72.charles.gui.lib;

import java.beans.PropertyVetoException;

import javax.swing.JTabbedPane;

/**
 * Keeps the main window's tabs and the panes' "selected" and "closed" states in step.
 */
public class TabController {

    /**
     * Package-visible so the tab listeners in this package can reach the tabs.
     */
    final JTabbedPane tabbedPane;
    private TabPane selected;

    public TabController(JTabbedPane tabbedPane) {
        this.tabbedPane = tabbedPane;
        tabbedPane.addChangeListener(new TabChangeListener(this));
    }

    /**
     * Adds the pane as a tab and selects it.
     */
    public void add(TabPane pane) {
        pane.addPropertyChangeListener(new TabSelectionListener(this));
        tabbedPane.addTab(pane.getTitle(), pane);
        // Adding to an empty tabbed pane may already have selected the pane; the explicit call is
        // then a no-op.
        tabSelected(pane);
    }

    /**
     * Index -1 means no tab is selected. Choosing the current pane again does nothing.
     */
    final void selectedIndexChanged(int index) {
        TabPane pane = index == -1 ? null : (TabPane) tabbedPane.getComponentAt(index);
        if (pane == selected)
            return;
        // The old pane is deselected before the new one is selected. A veto from the old pane
        // leaves selected unchanged; a veto from the new pane comes after selected is set.
        try {
            if (selected != null)
                selected.setSelected(false);
            selected = pane;
            if (pane != null)
                pane.setSelected(true);
        } catch (PropertyVetoException e) {
            // the pane keeps its state
        }
    }

    final void tabClosed(TabPane pane) {
        // Removing a tab can move the selected index, which the tabbed pane reports as a change
        // event.
        tabbedPane.remove(pane);
    }

    final void tabSelected(TabPane pane) {
        tabbedPane.setSelectedComponent(pane);
        // This also runs through the change listener; the pane == selected check makes the second
        // run do nothing.
        selectedIndexChanged(tabbedPane.getSelectedIndex());
    }
}
