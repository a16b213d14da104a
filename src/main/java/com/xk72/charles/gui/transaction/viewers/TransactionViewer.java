package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.MouseListener;

/**
 * A TransactionViewer is a type of Viewer that can render transaction contents
 * in some way
 */
public interface TransactionViewer
{

    /**
     * Flag for request content
     */
    public static final int REQUEST_FLAG = 1;

    /**
     * Flag for response content
     */
    public static final int RESPONSE_FLAG = 2;

    /**
     * Flag for headers
     */
    public static final int HEADER_FLAG = 4;

    /**
     * Flag for bodies
     */
    public static final int BODY_FLAG = 8;

    /**
     * Returns this viewer's flags
     * 
     * @return the flags
     */
    public int getFlags();

    /**
     * Return this viewer's limit
     * 
     * @return the limit
     */
    public int getLimit();

    /**
     * Add a mouse listener to this viewer
     *
     * @param listener the listener
     */
    public void addMouseListener(MouseListener listener);

    /**
     * Removes the view completely
     */
    public void removeView();

    /**
     * Return the name of this viewer
     * 
     * @return the name
     */
    public String getName();

    /**
     * Return the component that represents the view
     * 
     * @return the component
     */
    public Component getComponent();

    /**
     * Determines whether this viewer can handle the given transaction and flags
     * 
     * @param transaction the transaction to inspect
     * @param flags       the flags to apply
     * @return <code>true</code> if this viewer can handle the given tuple
     */
    public boolean accepts(Transaction transaction, int flags);

    /**
     * Set the content that this viewer should display
     * 
     * @param transaction the transaction
     * @param flags       the flags indicating which type of content to show
     */
    public void setContent(Transaction transaction, int flags);

    /**
     * Find the given search hit in this viewer
     * 
     * @param descriptor the descriptor
     * @return the instance index or <code>null</code> if there is none
     */
    public Integer find(SearchHit descriptor);

    /**
     * Mark the instance denoted by the given descriptor as being the current
     * instance
     * 
     * @param descriptor the descriptor indicating the current
     */
    public void highlight(SearchHit descriptor);

    /**
     * Release anything held by this viewer
     */
    public void dispose();

}
