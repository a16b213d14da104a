package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.MouseListener;

/**
 * A {@link TransactionViewer} that just wraps another delegate
 */
public final class DelegatingViewer implements TransactionViewer, PositionAwareViewer
{

    /**
     * The real delegate
     */
    private TransactionViewer delegate;

    /**
     * The index, returned as this viewer's limit
     */
    private int index;

    /**
     * Create a new delegating viewer
     *
     * @param delegatee the real viewer
     * @param index     the index
     */
    public DelegatingViewer(TransactionViewer delegatee, int index)
    {
        this.delegate = delegatee;
        this.index = index;
    }

    /**
     * @see TransactionViewer#addMouseListener
     */
    public final void addMouseListener(MouseListener listener)
    {
        delegate.addMouseListener(listener);
    }

    /**
     * @see TransactionViewer#accepts
     */
    public final boolean accepts(Transaction transaction, int flags)
    {
        return delegate.accepts(transaction, flags);
    }

    /**
     * @see TransactionViewer#find
     */
    public final Integer find(SearchHit hit)
    {
        return delegate.find(hit);
    }

    /**
     * @see TransactionViewer#highlight
     */
    public final void highlight(SearchHit hit)
    {
        delegate.highlight(hit);
    }

    /**
     * @see TransactionViewer#removeView
     */
    public final void removeView()
    {
        delegate.removeView();
    }

    /**
     * @see TransactionViewer#getComponent
     */
    public final Component getComponent()
    {
        return delegate.getComponent();
    }

    /**
     * Returns the index rather than the delegate's limit
     *
     * @see TransactionViewer#getLimit
     */
    public final int getLimit()
    {
        // The delegate's own limit is hidden behind the index given at construction.
        return index;
    }

    /**
     * @see TransactionViewer#getName
     */
    public final String getName()
    {
        return delegate.getName();
    }

    /**
     * @see TransactionViewer#getFlags
     */
    public final int getFlags()
    {
        return delegate.getFlags();
    }

    /**
     * @see TransactionViewer#setContent
     */
    public final void setContent(Transaction transaction, int flags)
    {
        delegate.setContent(transaction, flags);
    }

    /**
     * @see PositionAwareViewer#savePosition
     */
    public final void savePosition(Transaction transaction)
    {
        // Position calls do nothing when the delegate cannot track positions, so callers can call
        // them unconditionally.
        if (delegate instanceof PositionAwareViewer)
            ((PositionAwareViewer)delegate).savePosition(transaction);
    }

    /**
     * @see PositionAwareViewer#restorePosition
     */
    public final void restorePosition(Transaction transaction)
    {
        if (delegate instanceof PositionAwareViewer)
            ((PositionAwareViewer)delegate).restorePosition(transaction);
    }

    /**
     * @see TransactionViewer#dispose
     */
    public final void dispose()
    {
        delegate.dispose();
    }

}
