package com.xk72.charles.gui.transaction.viewers.support;

import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.PositionAwareViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * A viewer that shows its content in a scroll pane
 */
public abstract class AbstractScrollViewer extends AbstractTransactionViewer implements PositionAwareViewer
{

    /**
     * The pane that will scroll the content
     */
    private JScrollPane scrollPane;

    /**
     * Map to hold scroll positions
     */
    private Map positions = new WeakHashMap();

    private final List mouseListeners = new ArrayList();

    /**
     * Cache for tree expansion state per transaction
     */
    private ExpansionStateCache treeState;

    /**
     * A size formatter for showing details about large transactions
     */
    private final UnitFormatter sizeFormatter = new UnitFormatter();

    /**
     * Create a new instance
     */
    public AbstractScrollViewer()
    {
        scrollPane = new JScrollPane();
    }

    /**
     * Set the view on this scroll pane, for subclasses to use. Setting this also
     * resets the scroll position, as if this is a new set of data
     *
     * @param view the view
     */
    protected final void setView(Component view)
    {
        scrollPane.setViewportView(view);
        // The view gets the mouse listeners too, since the pane only sees clicks outside it.
        for (int i = 0; view != null && i < mouseListeners.size(); i++)
        {
            view.removeMouseListener((MouseListener)mouseListeners.get(i));
            view.addMouseListener((MouseListener)mouseListeners.get(i));
        }
        // Resets the scroll position so new content does not open at the old content's offset.
        resetScroll();
    }

    /**
     * Set the row header on this scroll pane, for subclasses to use
     *
     * @param rowHeader the row header
     */
    protected final void setRowHeader(Component rowHeader)
    {
        scrollPane.setRowHeaderView(rowHeader);
    }

    /**
     * Reset the scrolling of this viewer back to the top left of this viewport
     */
    private void resetScroll()
    {
        scrollPane.getViewport().setViewPosition(new Point(0, 0));
    }

    /**
     * Remove the view
     */
    public void removeView()
    {
        scrollPane.setViewportView(null);
    }

    /**
     * Add mouse listeners to the scroll pane and to every view it shows
     */
    public void addMouseListener(MouseListener listener)
    {
        scrollPane.addMouseListener(listener);
        mouseListeners.add(listener);
    }

    /**
     * Return the current component
     */
    public Component getComponent()
    {
        return scrollPane;
    }

    /**
     * Report a parse error. An incomplete body gets a message about the amount
     * of data received
     *
     * @param transaction the transaction
     * @param e           the exception
     */
    protected final void showParseError(Transaction transaction, Throwable e)
    {
        long totalLength = 0;
        // Without a response header the expected length stays 0, so any failure is reported as a
        // parse error.
        if (transaction.getResponseHeader() != null)
            totalLength = transaction.getResponseHeader().getLongField("Content-Length");
        long length = transaction.getResponseSize();
        // Only an EOF with fewer bytes than Content-Length counts as an incomplete body; anything
        // else is a real parse error.
        if (!(e instanceof EOFException && length < totalLength))
        {
            showMessage("Failed to parse data (" + e + ")");
            e.printStackTrace();
        }
        else
        {
            // Statuses 30 and 60 show a download-in-progress message; any other status is told to
            // check the recording limits.
            if (transaction.getStatus() != ProxyEvent.STATUS_RECEIVING_REQUEST_BODY
                    && transaction.getStatus() != ProxyEvent.STATUS_RECEIVING_RESPONSE_BODY)
                showMessage("Data is incomplete (" + sizeFormatter.formatBytes(length)
                        + " of " + sizeFormatter.formatBytes(totalLength) + "). Please check the recording limits in the Recording Settings.");
            else
                showMessage("Please wait... Downloaded " + sizeFormatter.formatBytes(length) + " of " + sizeFormatter.formatBytes(totalLength) + ".");
        }
    }

    /**
     * Show a message to the user in place of the view
     *
     * @param message the message to show
     */
    protected final void showMessage(String message)
    {
        // Replaces the viewport content, so the real view must be set again afterwards.
        scrollPane.setViewportView(new JLabel(message));
    }

    /**
     * @see PositionAwareViewer#restorePosition
     */
    public final void restorePosition(Transaction transaction)
    {
        Point position;
        // Without a saved position nothing is restored, including tree expansion.
        if ((position = (Point)positions.get(transaction)) != null && this.scrollPane.getViewport() != null)
        {
            this.scrollPane.getViewport().setViewPosition(position);
            Component view;
            if ((view = this.scrollPane.getViewport().getView()) != null && view instanceof JTreeTable)
            {
                // The cache exists only once a tree table position has been saved.
                if (this.treeState != null)
                    this.treeState.restoreExpansion(transaction, (JTreeTable)view);
            }
        }
    }

    /**
     * @see PositionAwareViewer#savePosition
     */
    public final void savePosition(Transaction transaction)
    {
        if (this.scrollPane.getViewport() != null)
        {
            Point position = this.scrollPane.getViewport().getViewPosition();
            this.positions.put(transaction, position);
            Component view;
            if ((view = this.scrollPane.getViewport().getView()) != null && view instanceof JTreeTable)
            {
                // Created on first need, only when a tree table is being shown.
                if (this.treeState == null)
                    this.treeState = new ExpansionStateCache();
                JTreeTable treeTable = (JTreeTable)view;
                this.treeState.saveExpansion(transaction, treeTable);
            }
        }
    }

}
