/*
 * Shared handle between a blocked proxy thread and the GUI for one paused message. It holds a
 * Transaction copy, a type (1 request, 2 response) and three flags that no shown code clears once
 * set. Callers synchronize on the instance and call notifyAll to wake the thread waiting for
 * release. Only release notifies change listeners; abort and complete just set their flags.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.model.Transaction;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public final class PendingBreakpoint {
    private static int REQUEST_TYPE = 1;
    private static int RESPONSE_TYPE = 2;
    /**
     * Created lazily on the first addChangeListener and transient, so it is not kept if the object
     * is serialized.
     */
    private transient EventListenerList listeners;
    private transient ChangeEvent changeEvent;
    private Transaction transaction;
    private boolean released;
    private boolean completed;
    private boolean aborted;
    private int type;

    public PendingBreakpoint(Transaction transaction, int type) {
        this.type = type;
        this.transaction = transaction;
    }

    public synchronized void addChangeListener(ChangeListener listener) {
        if (listeners == null) {
            listeners = new EventListenerList();
        }
        listeners.add(ChangeListener.class, listener);
    }

    public synchronized void removeChangeListener(ChangeListener listener) {
        if (listeners != null) {
            listeners.remove(ChangeListener.class, listener);
        }
    }

    /**
     * Runs on the thread that calls release. It walks the class/listener pairs backwards and
     * creates one ChangeEvent, then reuses it. Because the array is fetched before the loop, a
     * listener such as BreakpointsFrame can remove itself during its call.
     */
    private void fireStateChanged() {
        Object[] listenerList = listeners.getListenerList();

        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listenerList[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    public String toString() {
        if (transaction != null) {
            return transaction.toString();
        } else {
            return "Unknown";
        }
    }

    /**
     * Returns true if the breakpoint has executed and the user is now viewing a transaction.
     */
    public boolean isReleased() {
        return released;
    }

    /**
     * Releases a breakpoint and notifies listeners.
     */
    public void release(boolean released) {
        // Sets released to true and then notifies listeners, in that order, so a listener that
        // reads isReleased sees true.
        this.released = true;
        fireStateChanged();
    }

    public final Transaction getTransaction() {
        return transaction;
    }

    private void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Indicates if the breakpoint represents a request (1) or response (2)
     */
    public final int getType() {
        return type;
    }

    private void setType(int type) {
        this.type = type;
    }

    /**
     * Returns true if the breakpoint has been completed
     */
    public final boolean isCompleted() {
        return completed;
    }

    /**
     * Called by the GUI to complete the breakpoint when it has been "cancelled"
     */
    public final void complete(boolean completed) {
        this.completed = true;
    }

    public final boolean isAborted() {
        return aborted;
    }

    public final void abort(boolean aborted) {
        this.aborted = true;
    }
}
