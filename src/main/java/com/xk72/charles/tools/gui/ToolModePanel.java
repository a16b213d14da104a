/*
 * Builds an enable checkbox and, in the selected-hosts mode, an "Only for selected …" checkbox,
 * then rebroadcasts changes to either box to registered ChangeListeners. Each broadcast first
 * greys out the selected box unless enable is checked. tether binds other components to the same
 * state: enabled only while the tool is enabled and, when hosts are required in the selected-hosts
 * mode, the selected box is checked too.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.Enableable;
import com.xk72.charles.gui.lib.SwingFactory;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class ToolModePanel implements ChangeListener {
	public final static int ENABLED_DISABLED = 1;
	public final static int ENABLED_DISABLED_SELECTED = 2;
	/**
	 * ENABLED shares 1 with ENABLED_DISABLED and SELECTED shares 2 with ENABLED_DISABLED_SELECTED,
	 * so either name picks the same layout.
	 */
	public final static int ENABLED = 1;
	public final static int SELECTED = 2;
	public final static int DISABLED = 0;
	protected JPanel panel;
	/**
	 * Package-visible so the tether listeners can test it.
	 */
	int mode;
	private JCheckBox enableBox, selectedHostsBox;
	private EventListenerList listeners = new EventListenerList();

	public ToolModePanel(final String toolName, final int selectionMode) {
		this(toolName, selectionMode, "locations");
	}

	public ToolModePanel(final String toolName, final int selectionMode, final String selName) {
		this.mode = selectionMode;

		enableBox = new JCheckBox("Enable " + toolName);
		selectedHostsBox = new JCheckBox("Only for selected " + selName);

		panel = new JPanel();
		// Any other mode, such as DISABLED (0), leaves the panel empty with no listeners, though
		// both checkboxes still exist and answer the getters.
		if (selectionMode == ENABLED || selectionMode == ENABLED_DISABLED_SELECTED) {
			if (selectionMode == ENABLED_DISABLED_SELECTED) {
				panel.setLayout(SwingFactory.createPanelLayout(null, true));
				panel.add(enableBox);
				panel.add(selectedHostsBox, "gap indent");

				enableBox.addChangeListener(this);
				selectedHostsBox.addChangeListener(this);
			} else {
				panel.setLayout(SwingFactory.createPanelLayout(null, true));
				panel.add(enableBox);
				enableBox.addChangeListener(this);
			}
		}
	}

	public JComponent getComponent() {
		return panel;
	}

	@Override
	public void stateChanged(final ChangeEvent e) {
		// Checkbox models also fire on press and rollover, so listeners can run often and must
		// only recompute state.
		fireStateChanged();
	}

	public boolean isEnabled() {
		return enableBox.isSelected();
	}

	public void setEnabled(final boolean b) {
		enableBox.setSelected(b);
		// Fires explicitly because the mode may not register a checkbox listener; where it does,
		// listeners run twice.
		fireStateChanged();
	}

	public boolean isSelectedHosts() {
		return selectedHostsBox.isSelected();
	}

	public void setSelectedHosts(final boolean b) {
		// No explicit fire: listeners hear this only through the checkbox listener added in the
		// selected-hosts mode.
		selectedHostsBox.setSelected(b);
	}

	private void fireStateChanged() {
		selectedHostsBox.setEnabled(enableBox.isSelected());

		final ChangeEvent event = new ChangeEvent(this);
		// Iterates a snapshot, so listeners added or removed during the loop don't disturb it.
		final ChangeListener[] listeners = this.listeners.getListeners(ChangeListener.class);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].stateChanged(event);
		}
	}

	/**
	 * Greys out the enable checkbox itself without changing whether it is checked.
	 */
	public void enableEnabled(final boolean b) {
		enableBox.setEnabled(b);
	}

	public void setBorder(final Border border) {
		panel.setBorder(border);
	}

	public synchronized void addChangeListener(final ChangeListener l) {
		listeners.add(ChangeListener.class, l);
	}

	public synchronized void removeChangeListener(final ChangeListener l) {
		listeners.remove(ChangeListener.class, l);
	}

	public void tether(final Enableable t) {
		tether(t, true);
	}

	/**
	 * Example in the selected-hosts mode with enable checked and selected unchecked: requiresHosts
	 * true gives false, requiresHosts false gives true; in other modes the result is just
	 * isEnabled().
	 */
	public void tether(final Enableable t, final boolean requiresHosts) {
		t.setEnabled(isEnabled() && (
						!requiresHosts ||
								mode != ENABLED_DISABLED_SELECTED ||
								isSelectedHosts()
				)
		);
		// The line above sets the starting state; this listener recomputes it on each later
		// change.
		addChangeListener(new ToolTetherListener(this, t, requiresHosts));
	}

	public void tether(final Component c, final boolean requiresHosts) {
		c.setEnabled(isEnabled() && (
						!requiresHosts ||
								mode != ENABLED_DISABLED_SELECTED ||
								isSelectedHosts()
				)
		);
		addChangeListener(new ToolTetherComponentListener(this, c, requiresHosts));
	}
}
