package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.model.Transaction;

/**
 * Denotes a {@link TransactionViewer} that can save and restore a view
 * position per transaction
 */
public interface PositionAwareViewer extends TransactionViewer
{

    /**
     * Save the current position for the given transaction
     * 
     * @param transaction the transaction to save the position of
     */
    public void savePosition(Transaction transaction);

    /**
     * Restore the saved position for the given transaction
     * 
     * @param transaction the transaction to restore the position of
     */
    public void restorePosition(Transaction transaction);

}
