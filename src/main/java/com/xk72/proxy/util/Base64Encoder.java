/*
 * Encodes bytes as basic Base64 text, padded, with no line breaks.
 */
package com.xk72.proxy.util;

import java.util.Base64;

public final class Base64Encoder {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
