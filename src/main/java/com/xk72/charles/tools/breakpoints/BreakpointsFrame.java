/*
 * Panel that lists paused breakpoints in a tree on the left and shows the selected one on the
 * right. The tool adds breakpoints here, and the frame registers itself as each one's change
 * listener. When a breakpoint is released, its change event removes it from the tree, and the
 * frame closes once the tree is empty. Tree selection goes through SelectionListener to
 * showBreakpoint, which puts either an editor panel or a read-only transaction view into the right
 * panel.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.MemoryJSplitPane;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.navigator.NavigatorPanel;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.gui.transaction.frames.AbstractViewFrame;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.model.ModelNode;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BreakpointsFrame extends SavableJPanel implements NodeSelector, ChangeListener {

    /**
     * Key under which MemoryJSplitPane keeps the divider position.
     */
    private static final String dividerLocationKey = "BreakpointsFrame.DIVIDER_LOCATON";

    private CharlesContext ctx;
    AbstractBreakpointPanel requestBreakpointViewPanel;
    AbstractBreakpointPanel responseBreakpointViewPanel;
    TransactionViewFrame transactionViewFrame;
    private AbstractViewFrame currentViewPanel;
    private JSplitPane splitPane;
    NavigatorPanel sequenceNav;
    BreakpointsTreeModel builder;
    private JPanel rightPanel;

    public BreakpointsFrame(CharlesContext ctx) {
        super("Breakpoints");
        this.ctx = ctx;
        initView();
    }

    private void initView() {
        requestBreakpointViewPanel = new RequestBreakpointViewPanel(this, ctx);
        responseBreakpointViewPanel = new ResponseBreakpointViewPanel(this, ctx);
        transactionViewFrame = new TransactionViewFrame(this, ctx);

        splitPane = new MemoryJSplitPane(JSplitPane.HORIZONTAL_SPLIT, dividerLocationKey, 250);
        add(splitPane, BorderLayout.CENTER);

        builder = new BreakpointsTreeModel();
        sequenceNav = new BreakpointsTreeView(builder);
        // Selection changes in the tree go to SelectionListener, which calls
        // showSelectedBreakpoint.
        sequenceNav.addChangeListener(new SelectionListener(this));
        JScrollPane treeScrollPane = new JScrollPane(sequenceNav.getComponent());
        splitPane.add(treeScrollPane);

        rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout());

        splitPane.add(rightPanel);
        splitPane.validate();
    }

    /**
     * Callers must not save or select through this panel, since both methods throw
     * UnsupportedOperationException.
     */
    protected boolean saveToFile(File file) {
        throw new UnsupportedOperationException("BreakpointsFrame does not support saving");
    }

    public boolean select(ModelNode node) {
        throw new UnsupportedOperationException("BreakpointsFrame does not support select node");
    }

    /**
     * Registers the frame as a change listener so that releasing this breakpoint removes it from
     * the tree. When it becomes the only entry, e.g. the size goes from 0 to 1, it is selected at
     * once so it shows without a click.
     */
    public synchronized void addBreakpoint(PendingBreakpoint breakpoint) {
        builder.addBreakpoint(breakpoint);
        breakpoint.addChangeListener(this);
        if (builder.size() == 1) {
            sequenceNav.selectValue(breakpoint);
        }
    }

    /**
     * Once the last breakpoint is gone the frame closes itself. A veto of the close is ignored, so
     * the removal still stands.
     */
    public synchronized void removeBreakpoint(PendingBreakpoint breakpoint) {
        builder.removeBreakpoint(breakpoint);
        breakpoint.removeChangeListener(this);

        if (builder.isEmpty()) {
            try {
                setClosed(true);
            } catch (PropertyVetoException e) {
                // ignore
            }
        }
    }

    /**
     * Called when a breakpoint is released; the breakpoint is removed from the tree, which may
     * close the frame.
     */
    public void stateChanged(ChangeEvent e) {
        PendingBreakpoint breakpoint = (PendingBreakpoint) e.getSource();
        removeBreakpoint(breakpoint);
    }

    /**
     * Released breakpoints show a read-only transaction view. Pending ones show the editor panel
     * for their type: 1 for request, anything else for response.
     */
    private void showBreakpoint(PendingBreakpoint breakpoint) {
        if (breakpoint.isReleased()) {
            transactionViewFrame.view(breakpoint.getTransaction());
            setCurrentViewPanel(transactionViewFrame);
        } else if (breakpoint.getType() == 1) { // request breakpoint
            requestBreakpointViewPanel.view(breakpoint);
            setCurrentViewPanel(requestBreakpointViewPanel);
        } else {
            responseBreakpointViewPanel.view(breakpoint);
            setCurrentViewPanel(responseBreakpointViewPanel);
        }
    }

    /**
     * Resetting currentViewPanel to null matters: setCurrentViewPanel skips an unchanged panel, so
     * without the reset the same editor could not be put back into the emptied right panel.
     */
    public void clear() {
        rightPanel.removeAll();
        rightPanel.validate();
        rightPanel.repaint();

        requestBreakpointViewPanel.clear();
        responseBreakpointViewPanel.clear();
        currentViewPanel = null;
    }

    private void resetView() {
        rightPanel.removeAll();
        rightPanel.validate();
        rightPanel.repaint();

        requestBreakpointViewPanel.clear();
        responseBreakpointViewPanel.clear();
        currentViewPanel = null;
    }

    public AbstractViewFrame getCurrentViewPanel() {
        return currentViewPanel;
    }

    /**
     * The old panel is finished before the swap. validate and repaint make Swing lay out and
     * redraw the right panel after its children change.
     */
    public void setCurrentViewPanel(AbstractViewFrame currentViewPanel) {
        AbstractViewFrame old = this.currentViewPanel;
        if (old != currentViewPanel) {
            this.currentViewPanel = currentViewPanel;
            if (old != null) old.finish();
            rightPanel.removeAll();
            rightPanel.add(currentViewPanel.getComponent(), BorderLayout.CENTER);
            rightPanel.validate();
            rightPanel.repaint();
        }
    }

    /**
     * Static entry point so SelectionListener can reach the private showBreakpoint.
     */
    static void showSelectedBreakpoint(BreakpointsFrame frame, PendingBreakpoint breakpoint) {
        frame.showBreakpoint(breakpoint);
    }
}
