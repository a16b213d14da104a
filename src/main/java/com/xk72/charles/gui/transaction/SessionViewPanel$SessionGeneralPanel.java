/*
 * General tab of the session view: a two-column MigLayout panel with a "Created:" label beside a
 * value label. customise reads the session's creation time as epoch milliseconds into a
 * java.util.Date, shows it in Date's default toString form, then lays the panel out again.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.model.Session;

import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class SessionViewPanel$SessionGeneralPanel extends JPanel {
    private JLabel lCreated;
    
    public void customise(Session session) {
        this.lCreated.setText(new Date(session.getWhenCreated()).toString());
        this.doLayout();
    }
    
    public SessionViewPanel$SessionGeneralPanel(SessionViewPanel panel) {
        super();
        this.viewPanel = panel;
        this.lCreated = new JLabel();
        this.setLayout(new MigLayout("wrap,fill", "[label][fill,grow]"));
        this.add(new JLabel("Created:"));
        this.add(this.lCreated);
    }
    
    final SessionViewPanel viewPanel;
    
}
