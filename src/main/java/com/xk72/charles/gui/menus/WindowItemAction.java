/*
 * Menu action that stands for one TabPane, and firing it selects that pane. It listens to the
 * pane's property changes so that its Action.NAME, and with it the menu item's text, follows the
 * pane's "title". AbstractWindowMenu creates one of these for each pane it lists.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.lib.TabPane;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.Action;

class WindowItemAction extends AbstractAction implements PropertyChangeListener {

    private TabPane frame;
    final AbstractWindowMenu menu;

    public WindowItemAction(AbstractWindowMenu menu, TabPane frame) {
        this.menu = menu;
        this.frame = frame;
        frame.addPropertyChangeListener(this);
        putValue(Action.NAME, frame.getTitle());
    }

    public void actionPerformed(ActionEvent event) {
        try {
            frame.setSelected(true);
        } catch (PropertyVetoException e) {
            // selection was vetoed; leave the current frame selected
        }
    }

    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if (propertyChangeEvent.getPropertyName().equals("title"))
            putValue(Action.NAME, propertyChangeEvent.getNewValue());
    }
}
