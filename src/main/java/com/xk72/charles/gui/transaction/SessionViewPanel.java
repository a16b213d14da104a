/*
 * Tabbed pane for a session with a single "General" tab; viewSession hands the session to that
 * tab's customise, which fills in its fields.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.model.Session;

import javax.swing.JTabbedPane;

public class SessionViewPanel extends JTabbedPane {
    private SessionViewPanel$SessionGeneralPanel sessionGeneralPanel = new SessionViewPanel$SessionGeneralPanel(this);

    public SessionViewPanel() {
        add(sessionGeneralPanel, "General");
    }

    public void viewSession(Session session) {
        sessionGeneralPanel.customise(session);
    }
}
