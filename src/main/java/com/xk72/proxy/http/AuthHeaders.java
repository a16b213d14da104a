/*
 * Recognizes NTLM and Negotiate authentication values, either in a request's Proxy-Authorization
 * field or across an array of header values, with one check requiring the scheme followed by a
 * space and another accepting the bare scheme name as a prefix.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ContentEncoding;

public final class AuthHeaders {
	public static boolean hasProxyAuthorization(ContentEncoding fields) {
		String value;
		// A missing field yields false rather than failing.
		return (value = fields.getField("Proxy-Authorization")) != null ? isNtlmOrNegotiate(value) : false;
	}

	public static boolean isNtlmOrNegotiate(String value) {
		// The trailing space means a value such as "NTLMv2" does not match, while "NTLM abc" does.
		return value.startsWith("NTLM ") || value.startsWith("Negotiate ");
	}

	private static boolean isNtlmOrNegotiatePrefix(String value) {
		return value.startsWith("NTLM") || value.startsWith("Negotiate");
	}

	public static boolean containsNtlmOrNegotiate(String[] values) {
		for(int i = 0; i < values.length; ++i) {
			if (isNtlmOrNegotiate(values[i])) {
				return true;
			}
		}

		return false;
	}

	public static boolean containsNtlmOrNegotiatePrefix(String[] values) {
		for(int i = 0; i < values.length; ++i) {
			String value;
			// No space is required here, so a bare "Negotiate" counts as a match.
			if ((value = values[i]).startsWith("NTLM") || value.startsWith("Negotiate")) {
				return true;
			}
		}

		return false;
	}
}
