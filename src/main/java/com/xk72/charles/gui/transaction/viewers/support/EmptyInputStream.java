package com.xk72.charles.gui.transaction.viewers.support;

import java.io.InputStream;

/**
 * A zero-length stream
 */
final class EmptyInputStream extends InputStream
{

    /**
     * The owner, never set
     */
    private AbstractTransactionViewer owner;

    /**
     * Create a new stream; the owner is not kept
     *
     * @param owner the owner
     */
    EmptyInputStream(AbstractTransactionViewer owner)
    {
    }

    /**
     * No data, so return -1
     */
    public final int read()
    {
        return -1;
    }

    /**
     * No data, so return -1
     */
    public final int read(byte[] dest, int offset, int length)
    {
        // Returns -1 even when length is 0, where InputStream would give 0; callers see end of
        // stream at once.
        return -1;
    }

    /**
     * No data, so return -1
     */
    public final int read(byte[] dest)
    {
        return -1;
    }

}
