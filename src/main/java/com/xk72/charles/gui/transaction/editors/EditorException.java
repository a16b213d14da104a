/*
 * An editor failure that carries a message and, optionally, the exception that caused it.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.lang.NestableException;

public class EditorException extends NestableException {
    public EditorException(String message, Throwable t) { super(message, t); }

    public EditorException(String message) { super(message); }
}
