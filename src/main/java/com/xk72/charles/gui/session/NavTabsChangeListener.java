/*
 * Change listener for the navigation tabs that updates the split layout and then records the
 * selected tab in the configuration as the navigation mode.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class NavTabsChangeListener implements ChangeListener {
    private UserInterfaceConfiguration configuration;
    private SessionFrame frame;

    NavTabsChangeListener(SessionFrame frame, UserInterfaceConfiguration configuration) {
        this.frame = frame;
        this.configuration = configuration;
    }

    public final void stateChanged(ChangeEvent e) {
        frame.updateSplitLayout();
        // The tab's title, not its index, is what gets saved.
        configuration.setProperty("SessionFrame.navTabs.mode", frame.navTabs.getTitleAt(frame.navTabs.getSelectedIndex()));
    }
}
