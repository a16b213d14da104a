/*
 * Checked exception that carries only a message.
 */
package com.xk72.proxy;

public class Fields$ParseException extends Exception
{
	public Fields$ParseException(String msg)
	{
		super(msg);
	}
}
