/*
 * Builds the toolbar once, from the frame's switchboard and the context's proxy manager and tools.
 * Each toggle button passes the user's clicks to its Activatable through an ActivateItemListener,
 * and a property or tool listener sets the button back in step when the state changes elsewhere.
 * Together these keep button and model in agreement in both directions. The record and throttle
 * callbacks compare before setting, so the echo from a listener-driven setSelected does not set
 * the same state again.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.gui.lib.TabPane;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.tools.lib.Activatable;
import com.xk72.charles.tools.lib.Tool;
import com.xk72.charles.tools.lib.ToolListener;

import java.util.Iterator;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The main toolbar: the switchboard's slots and toggles for recording, throttling and the proxy
 * tools, each in step with its menu item.
 */
public class CharlesToolbar extends JToolBar {

    CharlesToolbar(final CharlesFrame frame, CharlesContext ctx) {
        // Fixed in place; the toolbar cannot be dragged off the window.
        setFloatable(false);
        final ProxyManager pm = ctx.getProxyManager();
        ActionSwitchboard switchboard = frame.getActionSwitchboard();

        // Added as Action objects, so each button takes its text and enabled state from the
        // switchboard's action.
        add(switchboard.clearAction);
        addSeparator();

        // Starting to record goes into the selected session, or a new one when none is selected.
        final JToggleButton record = toggle("Record", on -> {
            // Turning off clears only an existing recording session; turning on while a session
            // already records does nothing, so the listener's echo cannot switch sessions.
            if (!on) {
                if (pm.getRecordingSession() != null)
                    pm.setRecordingSession(null);
            } else if (pm.getRecordingSession() == null) {
                TabPane selected = frame.getSelectedFrame();
                if (selected instanceof SessionFrame)
                    pm.setRecordingSession(((SessionFrame) selected).getSession());
                else
                    frame.newSessionAction.actionPerformed(null);
            }
        }, pm.getRecordingSession() != null);
        // Any change of recording session updates the button; a null new value means not
        // recording.
        pm.addPropertyChangeListener("recordingSession", e -> record.setSelected(e.getNewValue() != null));

        final JToggleButton throttle = toggle("Throttle", on -> {
            if (pm.isThrottling() != on)
                pm.setThrottling(on);
        }, pm.isThrottling());
        // The new value is unboxed, so a throttling event must carry a non-null Boolean.
        pm.addPropertyChangeListener("throttling", e -> throttle.setSelected(((Boolean) e.getNewValue()).booleanValue()));

        for (Iterator it = ctx.getProxyTools().iterator(); it.hasNext();) {
            Tool tool = (Tool) it.next();
            // Null entries in the tool list get no button.
            if (tool == null)
                continue;
            // The tool itself is the button's Activatable, and the listener below mirrors
            // activation made elsewhere back into the button.
            final JToggleButton button = toggle(tool.getName(), tool, tool.isActive());
            tool.addToolListener(new ToolListener() {
                public void toolActivated(Tool t) {
                    button.setSelected(true);
                }

                public void toolDeactivated(Tool t) {
                    button.setSelected(false);
                }
            });
        }
        addSeparator();

        add(switchboard.repeatAction);
        add(switchboard.editAction);
        addSeparator();
        add(switchboard.findAction);
    }

    private JToggleButton toggle(String text, Activatable activatable, boolean selected) {
        JToggleButton button = new JToggleButton(text, selected);
        // Not focusable, so clicking a toggle leaves keyboard focus where it was.
        button.setFocusable(false);
        button.addItemListener(new ActivateItemListener(this, activatable));
        add(button);
        return button;
    }
}
