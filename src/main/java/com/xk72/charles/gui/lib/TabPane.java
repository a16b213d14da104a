package com.xk72.charles.gui.lib;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A pane shown as one tab of the main window. Selecting and closing are vetoable and fire the
 * "selected" and "closed" properties; the tab's label follows the "title" property.
 */
public class TabPane extends JPanel {

    private String title;
    private boolean selected;
    private boolean closed;

    public TabPane(String title) {
        super(new BorderLayout());
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        String old = this.title;
        this.title = title;
        // The tab label is updated only while the pane sits in a JTabbedPane; otherwise the title
        // is just stored.
        if (getParent() instanceof JTabbedPane) {
            JTabbedPane tabs = (JTabbedPane) getParent();
            tabs.setTitleAt(tabs.indexOfComponent(this), title);
        }
        firePropertyChange("title", old, title);
    }

    /**
     * Setting the current value fires nothing. Vetoable listeners run before the field changes, so
     * a veto throws and leaves the state as it was.
     */
    public void setSelected(boolean selected) throws PropertyVetoException {
        if (selected == this.selected)
            return;
        fireVetoableChange("selected", !selected, selected);
        this.selected = selected;
        firePropertyChange("selected", !selected, selected);
    }

    /**
     * Same rule as setSelected: no event for an unchanged value, and a veto leaves the pane open.
     */
    public void setClosed(boolean closed) throws PropertyVetoException {
        if (closed == this.closed)
            return;
        fireVetoableChange("closed", !closed, closed);
        this.closed = closed;
        firePropertyChange("closed", !closed, closed);
    }
}
