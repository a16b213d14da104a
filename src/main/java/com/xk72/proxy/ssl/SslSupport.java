package com.xk72.proxy.ssl;

/**
 * Tells whether SSL interception can work here.
 */
public final class SslSupport {

	private static Boolean available;

	/**
	 * True when JSSE and BouncyCastle load and the CA keystore resource is present.
	 */
	public static synchronized boolean isAvailable() {
		// Checked once; the result, failure included, is kept from then on.
		if (available == null) {
			try {
				Class.forName("javax.net.ssl.SSLContext");
				Class.forName("org.bouncycastle.x509.X509V1CertificateGenerator");
				available = Boolean.valueOf(SslSupport.class.getResource("/keystore") != null);
			} catch (Throwable t) {
				available = Boolean.FALSE;
			}
		}
		return available.booleanValue();
	}
}
