/*
 * ProxyException subtype; each constructor forwards its message and root cause unchanged to the
 * parent.
 */
package com.xk72.proxy;

public class ProxyAbortException extends ProxyException
{
    public ProxyAbortException() {}

    public ProxyAbortException(String msg, Throwable rootCause) { super(msg, rootCause); }

    public ProxyAbortException(String msg) { super(msg); }

    public ProxyAbortException(Throwable rootCause)
    {
        super(rootCause);
    }
}
