package com.xk72.lang;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An I/O exception that supports nesting
 * (wrapping up another exception),
 * allowing the original exception to be
 * retained.
 */
public class NestableIOException extends IOException {

  /**
   * Kept in a separate field rather than passed to the superclass, so this class prints the cause
   * itself.
   */
  private Throwable rootCause;

  /**
   * Constructs a new <code>NestableIOException</code>
   * with no detail message.
   */
  public NestableIOException() {
  }

  /**
   * Constructs a new <code>NestableIOException</code>
   * with the specified detail message.
   *
   * @param message The detail message
   */
  public NestableIOException(String message) {
	super(message);
  }

  /**
   * Constructs a new <code>NestableIOException</code>
   * with a given nested <code>Throwable</code>.
   *
   * @param t The nested throwable instance
   */
  public NestableIOException(Throwable t) {
	// Leaves the detail message null, so getMessage falls back to the cause's message.
	super();
	this.rootCause = t;
  }

  /**
   * Constructs a new <code>NestableIOException</code>
   * with the specified detail message and a given nested
   * <code>Throwable</code>.
   *
   * @param message The detail message
   * @param t       The nested throwable instance
   */
  public NestableIOException(String message, Throwable t) {
	super(message);
	this.rootCause = t;
  }

  /**
   * The exception's own message wins. If it has none, the cause's message is used, and null is
   * returned when both are missing.
   */
  public String getMessage() {
	String message = super.getMessage();
	if (message != null) {
	  return message;
	} else if (rootCause != null) {
	  return rootCause.getMessage();
	}
	return null;
  }

  /**
   * Tells whether getMessage returns this exception's own text or a message taken from the cause.
   */
  public boolean hasOwnMessage() {
	return super.getMessage() != null;
  }

  /**
   * Prints the stack trace of this <code>NestableIOException</code>
   * and its root cause, if it has one, to standard error.
   *
   * @see java.lang.Throwable#printStackTrace()
   */
  public void printStackTrace() {
	// The superclass trace is printed first, then the cause's trace after a "Caused by: " prefix
	// on the same stream.
	super.printStackTrace();
	if (rootCause != null) {
	  System.err.print("Caused by: ");
	  rootCause.printStackTrace();
	}
  }

  /**
   * Prints the stack trace of this <code>NestableIOException</code>
   * and its root cause, if it has one, to the
   * specified PrintStream.
   *
   * @param ps <code>PrintStream</code> to use for output
   * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
   */
  public void printStackTrace(PrintStream ps) {
	super.printStackTrace(ps);
	if (rootCause != null) {
	  ps.print("Caused by: ");
	  rootCause.printStackTrace(ps);
	}
  }

  /**
   * Prints the stack trace of this <code>NestableIOException</code>
   * and its root cause, if it has one, to the
   * specified PrintWriter.
   *
   * @param pw <code>PrintWriter</code> to use for output
   * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
   */
  public void printStackTrace(PrintWriter pw) {
	super.printStackTrace(pw);
	if (rootCause != null) {
	  pw.print("Caused by: ");
	  rootCause.printStackTrace(pw);
	}
  }

  /**
   * Gets the nested <code>Throwable</code>, null if none.
   *
   * @return Throwable
   */
  public Throwable getRootCause() {
	return rootCause;
  }

}
