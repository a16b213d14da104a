/*
 * Keeps a list of open tab panes in step with a container this menu listens to. Each TabPane added
 * gets one item at the top of the menu, and each one removed loses its item. Panes that are also
 * FrameMarker are never listed. The HashMap keyed by pane stops a pane from getting a second item,
 * and it finds the item to drop when the pane goes.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.frames.FrameMarker;
import com.xk72.charles.gui.lib.TabPane;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public abstract class AbstractWindowMenu extends JMenu implements ContainerListener {

    private HashMap menuItems = new HashMap();

    public AbstractWindowMenu(String text) {
        super(text);
    }

    public synchronized void componentAdded(ContainerEvent containerEvent) {
        if (containerEvent.getChild() instanceof TabPane) {
            TabPane frame = (TabPane) containerEvent.getChild();
            if (frame instanceof FrameMarker)
                return;
            JMenuItem item = (JMenuItem) menuItems.get(frame);
            if (item == null) {
                item = new JMenuItem(new WindowItemAction(this, frame));
                menuItems.put(frame, item);
                // Index 0 puts the newest pane first, above any fixed items a subclass added in
                // its constructor.
                add(item, 0);
            }
        }
    }

    public synchronized void componentRemoved(ContainerEvent containerEvent) {
        if (containerEvent.getChild() instanceof TabPane) {
            TabPane frame = (TabPane) containerEvent.getChild();
            JMenuItem item = (JMenuItem) menuItems.get(frame);
            if (item != null) {
                remove(item);
                menuItems.remove(frame);
            }
        }
    }
}
