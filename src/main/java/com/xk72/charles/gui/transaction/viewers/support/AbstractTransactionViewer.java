package com.xk72.charles.gui.transaction.viewers.support;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ContentEncoding;

import java.io.IOException;
import java.io.InputStream;

/**
 * An abstract transaction viewer with default behaviour and helpers for
 * reading and writing transaction bodies
 */
public abstract class AbstractTransactionViewer implements TransactionViewer
{

    /**
     * Default limit
     */
    private static int defaultLimit = 100;

    /**
     * By default, the limit is 100
     *
     * @see TransactionViewer#getLimit()
     */
    public int getLimit()
    {
        return defaultLimit;
    }

    /**
     * By default, view bodies
     *
     * @see TransactionViewer#getFlags()
     */
    public int getFlags()
    {
        return BODY_FLAG;
    }

    /**
     * By default, this method finds nothing
     *
     * @see TransactionViewer#find
     */
    public Integer find(SearchHit hit)
    {
        //
        // By default do nothing
        //
        return null;
    }

    /**
     * By default, this method does nothing
     */
    public void dispose()
    {
        //
        // By default do nothing
        //
    }

    /**
     * Not supported by default
     *
     * @see TransactionViewer#highlight
     */
    public void highlight(SearchHit hit)
    {
        // Callers must not call highlight on a subclass that does not override it.
        throw new UnsupportedOperationException();
    }

    /**
     * Subclasses can call this method to select a header for a transaction from
     * a set of flags
     *
     * @param transaction the transaction to select header for
     * @param flags       the flags indicating what type of transaction to select the header for
     * @return the selected header
     */
    protected static ContentEncoding selectHeader(Transaction transaction, int flags)
    {
        // Any flags without REQUEST_FLAG, including 0, select the response.
        if ((flags & REQUEST_FLAG) != 0)
            return transaction.getRequestHeader();
        else return
                transaction.getResponseHeader();
    }

    /**
     * Subclasses can call this to return the body for a given (request or response)
     * specified by a set of flags
     *
     * @param transaction the transaction to get the body of
     * @param flags       the flags indicating what type of body
     * @return the body, or an empty array if it cannot be read
     */
    protected final byte[] getBody(Transaction transaction, int flags)
    {
        try
        {
            if ((flags & REQUEST_FLAG) != 0)
                return transaction.getDecodedRequestBody();
            else
                return transaction.getDecodedResponseBody();
        }
        catch (IOException e)
        {
            String message = e.getMessage();
            reportError(message);
            // On a read error the failure is reported and an empty body is returned, so callers
            // need not handle null or the exception.
            return new byte[0];
        }
    }

    /**
     * Subclasses can call this to return a stream from which the decoded body
     * can be read
     *
     * @param transaction the transaction to get the stream for
     * @param flags       the flags indicating the type of stream required
     * @return the stream, or an empty stream if it cannot be read
     */
    protected final InputStream getBodyStream(Transaction transaction, int flags)
    {
        try
        {
            if ((flags & REQUEST_FLAG) != 0)
                return transaction.getDecodedRequestBodyStream();
            else
                return transaction.getDecodedResponseBodyStream();
        }
        catch (IOException e)
        {
            String message = e.getMessage();
            reportError(message);
            // Callers always get a readable stream, which ends immediately on failure.
            return new EmptyInputStream(this);
        }
    }

    /**
     * Subclasses can call this to determine whether this transaction has a body
     *
     * @param transaction the transaction to check
     * @param flags       the flags
     * @return <code>true</code> if this transaction has a body
     */
    protected static boolean hasBody(Transaction transaction, int flags)
    {
        if ((flags & REQUEST_FLAG) != 0)
            return transaction.hasRequestBody();
        else
            return transaction.hasResponseBody();
    }

    /**
     * Sets the body of a transaction based on a set of flags and marks it as
     * decoded. For a request the Content-Length header is updated to match
     *
     * @param transaction the transaction
     * @param flags       the flags specifying the type of body to set
     * @param body        the body
     */
    protected final void setBody(Transaction transaction, int flags, byte[] body)
    {
        if ((flags & REQUEST_FLAG) != 0)
        {
            transaction.setRequestBody(body);
            transaction.setRequestBodyDecoded(true);
            ContentEncoding header;
            if ((header = selectHeader(transaction, flags)) != null)
            {
                if (body != null)
                {
                    // Removed before adding so a single Content-Length field is left rather than
                    // two.
                    header.removeField("Content-Length");
                    header.addField("Content-Length", "" + body.length);
                }
                else
                    header.removeField("Content-Length");
            }
        }
        else
        {
            // Response headers are left unchanged when the response body is replaced.
            transaction.setResponseBody(body);
            transaction.setResponseBodyDecoded(true);
        }
    }

    /**
     * Report an error through the application context
     *
     * @param message the message
     */
    protected static void reportError(String message)
    {
        CharlesContext.getInstance().error(message);
    }

}
