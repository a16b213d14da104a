/*
 * Checked exception that keeps an optional root cause in its own field and appends it, after
 * "Caused by: ", to the message and to each printed stack trace.
 */
package com.xk72.proxy;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ProxyException extends Exception
{
	private Throwable rootCause;
	
	public ProxyException() { super(); }
	public ProxyException(String msg) { super(msg); }

	public ProxyException(Throwable ex) { super((String)null); rootCause=ex; }
	
	public ProxyException(String msg, Throwable ex) { super(msg); rootCause=ex; }
	
	/**
	 * A message and cause, e.g. "fetch failed" and IOException("reset"), give "fetch failed Caused
	 * by: java.io.IOException: reset"; with only a cause this returns the cause's own message, and
	 * with neither it returns null.
	 */
	public String getMessage()
	{
		String msg;
		if((msg=super.getMessage())!=null)
		{
			if(rootCause!=null)
				return msg+" Caused by: "+rootCause;
			else
				return msg;
		}
		else if(rootCause!=null)
			return rootCause.getMessage();
		else
			return null;
	}
	
	public void printStackTrace()
	{
		super.printStackTrace();
		
		if(rootCause!=null)
		{
			System.err.print("Caused by: ");
			rootCause.printStackTrace();
		}
	}
	
	public void printStackTrace(PrintStream out)
	{
		super.printStackTrace(out);
		
		if(rootCause!=null)
		{
			out.print("Caused by: ");
			rootCause.printStackTrace(out);
		}
	}
	
	public void printStackTrace(PrintWriter out)
	{
		super.printStackTrace(out);
		
		if(rootCause!=null)
		{
			out.print("Caused by: ");
			rootCause.printStackTrace(out);
		}
	}
}
