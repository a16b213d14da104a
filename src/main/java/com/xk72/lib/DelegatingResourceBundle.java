package com.xk72.lib;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * Wraps a bundle and answers from it; a key it lacks gives an empty string rather than a
 * MissingResourceException, so callers can skip missing texts.
 */
public class DelegatingResourceBundle extends ResourceBundle
{
	private ResourceBundle delegate;

	public DelegatingResourceBundle(ResourceBundle delegate)
	{
		this.delegate=delegate;
	}

	protected Object handleGetObject(String key)
	{
		// Checked first because the delegate's getObject throws MissingResourceException for a key
		// it lacks.
		return delegate.containsKey(key)? delegate.getObject(key): "";
	}

	public Enumeration getKeys()
	{
		// Only the delegate's keys are listed. Missing keys, answered with an empty string, are
		// not among them.
		return delegate.getKeys();
	}
}
