package com.xk72.proxy.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {

    public final void checkClientTrusted(X509Certificate x509ac[], String s) {
    }

    public final void checkServerTrusted(X509Certificate x509ac[], String s) {
    }

    public final X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array, never null.
        return new X509Certificate[0];
    }

}
