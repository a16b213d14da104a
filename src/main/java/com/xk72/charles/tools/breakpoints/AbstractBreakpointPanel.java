/*
 * Shows the held request or response for a pending breakpoint in a tabbed pane that opens with a
 * General tab, above Cancel, Abort and Execute buttons whose listeners are given this panel.
 * Subclasses must assign requestCombinedViewer, and may assign responseCombinedViewer, before
 * doView, finish or clear run, because those methods call the request viewer without a null check.
 * doView points every viewer at the breakpoint's transaction. releaseCurrentView deactivates the
 * matching viewer, releases the breakpoint and wakes any thread waiting on it.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.gui.transaction.AbstractTransactionPanel;
import com.xk72.charles.gui.transaction.frames.AbstractViewFrame;
import com.xk72.charles.gui.transaction.general.GeneralTransactionViewer;
import com.xk72.charles.gui.transaction.general.GeneralViewer;
import com.xk72.charles.model.ModelNode;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class AbstractBreakpointPanel extends AbstractViewFrame {
	/**
	 * Root component returned by getComponent: tabs fill the centre and the button row sits at the
	 * bottom.
	 */
	private JPanel panel = new JPanel();
	protected JTabbedPane tabbedPane;
	/**
	 * Not created here; subclasses assign them, and the response viewer may stay null for
	 * request-only panels.
	 */
	protected AbstractTransactionPanel requestCombinedViewer, responseCombinedViewer;
	private GeneralViewer generalPanel;

	protected AbstractBreakpointPanel(NodeSelector nodeSelector, CharlesContext charlesContext) {
		super(nodeSelector, charlesContext);

		panel.setLayout(new BorderLayout());

		tabbedPane = new JTabbedPane();
		generalPanel = new GeneralViewer(new GeneralTransactionViewer(), charlesContext);
		tabbedPane.add(generalPanel.getComponent(), "General");
		panel.add(tabbedPane, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		JButton cancelButton = new JButton("Cancel"),
				abortButton = new JButton("Abort"),
				executeButton = new JButton("Execute");
		buttonPanel.add(cancelButton);
		buttonPanel.add(abortButton);
		buttonPanel.add(executeButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		cancelButton.addActionListener(new CancelActionListener(this));
		abortButton.addActionListener(new AbortActionListener(this));
		executeButton.addActionListener(new ExecuteActionListener(this));

		// Keeps Execute eligible to become the root pane's default button.
		executeButton.setDefaultCapable(true);
	}

	/**
	 * Does nothing when no view is current; otherwise only the viewer matching the breakpoint's
	 * type is deactivated.
	 */
	private void notifyCurrentView() {
		PendingBreakpoint currentBreakpoint = (PendingBreakpoint) getCurrentView();
		if (currentBreakpoint != null) {
			// type 1 is a request breakpoint
			if (currentBreakpoint.getType() == 1) {
				requestCombinedViewer.deactivate();
			} else {
				responseCombinedViewer.deactivate();
			}
			// notifyAll needs the breakpoint's monitor, and releasing inside the same lock means a
			// woken waiter sees the released state.
			synchronized (currentBreakpoint) {
				currentBreakpoint.release(true);
				currentBreakpoint.notifyAll();
			}
		}
	}

	/**
	 * Breakpoint panels add no items to the view menu.
	 */
	protected void addViewMenuItems(SwitchingMenu viewMenu) {
	}

	/**
	 * The value must be a PendingBreakpoint, or the cast throws ClassCastException.
	 */
	protected void doView(Object value) {
		PendingBreakpoint breakpoint = (PendingBreakpoint) value;
		ModelNode node = breakpoint.getTransaction();
		ModelNode[] nodes = new ModelNode[]{node};
		generalPanel.selectNodes(nodes);
		requestCombinedViewer.selectNodes(nodes);
		if (responseCombinedViewer != null)
			responseCombinedViewer.selectNodes(nodes);
	}

	public Component getComponent() {
		return panel;
	}

	public void finish() {
		super.finish();

		requestCombinedViewer.deactivate();
		if (responseCombinedViewer != null)
			responseCombinedViewer.deactivate();
	}

	public void clear() {
		super.clear();

		requestCombinedViewer.reset();
		if (responseCombinedViewer != null)
			responseCombinedViewer.reset();
	}

	/**
	 * Static entry point so the button listeners can reach the private release logic.
	 */
	static void releaseCurrentView(AbstractBreakpointPanel breakpointPanel) {
		breakpointPanel.notifyCurrentView();
	}
}
