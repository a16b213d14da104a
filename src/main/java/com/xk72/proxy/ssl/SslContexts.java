package com.xk72.proxy.ssl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V1CertificateGenerator;

/**
 * Builds server-side SSLContexts whose certificates are signed by a CA key read from a classpath
 * keystore. One generated keystore is cached per subject name.
 */
public final class SslContexts {

    private static String keyAlgorithm = "RSA";
    // resource path of the keystore holding the CA certificate
    private static final String keystorePath = "/keystore";
    
    private static String signatureAlgorithm = "SHA1WITHRSA";
    // alias of the CA key in the keystore
    public static String keyAlias = "charles";
    // used both for the keystore and for the keys in it
    public static char[] keystorePassword = "password".toCharArray();
    
    /**
     * Maps X500Principal subjects to generated KeyStores. Every access synchronizes on the map
     * itself.
     */
    private static Map keyStoreCache = new HashMap();
    
    private static SSLContext defaultContext = null;
    
    // so we can share the CA certificate between multiple SSLContexts
    private static X509Certificate caCertificate;

    private static PrivateKey caPrivateKey;

    /**
     * Starts at the current time in milliseconds and is incremented for each context requested
     * through createContextWithValidity.
     */
    private static long serialCounter = System.currentTimeMillis();

    public static SSLContext createHostContext(String hostName) throws IOException {
        // Example: "example.com" gives "CN=example.com, C=NZ, O=Example Org, OU=Charles". A host
        // containing ',' or '=' changes the parsed name, and a malformed result makes
        // X500Principal throw IllegalArgumentException.
        String dnString = "CN=" + hostName + ", C=NZ, O=Example Org, OU=Charles";
        return SslContexts.createDnContext(dnString);
    }

    private static SSLContext createDnContext(String dn) throws IOException {
        X500Principal dnPrincipal = new X500Principal(dn);
        // Valid from 2592000000 ms (30 days) ago until 31536000000 ms (365 days) ahead.
        return createContextWithValidity(dnPrincipal, new Date(System.currentTimeMillis() - 2592000000L), new Date(System.currentTimeMillis() + 31536000000L));
    }

    /**
     * Loads the CA key and certificate once into static fields. Later calls return the cached
     * certificate. If the alias is absent, getCertificateChain returns null and chain[0] throws
     * NullPointerException.
     */
    private static X509Certificate loadCaCertificate() throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        if (caCertificate == null) {

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(SslContexts.class.getResourceAsStream(keystorePath), keystorePassword);
            // load the CA key and certificate
            Certificate chain[] = keyStore.getCertificateChain(keyAlias);
            caPrivateKey = (PrivateKey)keyStore.getKey(keyAlias, keystorePassword);
            caCertificate = (X509Certificate)chain[0];
        }
        
        return caCertificate;
    }

    private static SSLContext createContextWithValidity(X500Principal dnPrincipal, Date notBefore, Date notAfter) throws IOException {
        // A serial is used up on every call, even when the keystore for this subject is already
        // cached and the new serial is never placed in a certificate.
        return createSignedContext(dnPrincipal, BigInteger.valueOf(serialCounter++), notBefore, notAfter);
    }

    /**
     * Copies only the subject and the validity dates of the given certificate. The key pair,
     * serial and issuer are new.
     */
    public static SSLContext createContextFromCertificate(X509Certificate existingCertificate) throws IOException {
        return SslContexts.createContextWithValidity(existingCertificate.getSubjectX500Principal(), existingCertificate.getNotBefore(), existingCertificate.getNotAfter());
    }
    
    /**
     * The key and certificate are made once per subject and then served from the cache. A later
     * call for the same subject gets the cached certificate, whatever serial or dates it passes.
     */
    private static SSLContext createSignedContext(X500Principal dnPrincipal, BigInteger serialNumber, Date notBefore, Date notAfter) throws IOException {
        try {
            KeyStore keyStore;
            synchronized(keyStoreCache) {
                keyStore = (KeyStore)keyStoreCache.get(dnPrincipal);
            }
            if (keyStore == null) {
                // loadCaCertificate sets caPrivateKey together with caCertificate, so checking one
                // covers both.
                if (caCertificate == null) {
                    loadCaCertificate();
                }
                X509Certificate caCertificate = SslContexts.caCertificate;
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(keyAlgorithm);

                keyPairGenerator.initialize(1024);

                KeyPair keyPair = keyPairGenerator.generateKeyPair();

                X509V1CertificateGenerator v1CertGen = new X509V1CertificateGenerator();
                
                v1CertGen.setSerialNumber(serialNumber);
                v1CertGen.setIssuerDN(caCertificate.getSubjectX500Principal());
                v1CertGen.setSubjectDN(dnPrincipal);
                v1CertGen.setNotBefore(notBefore);
                v1CertGen.setNotAfter(notAfter);
                v1CertGen.setPublicKey(keyPair.getPublic());
                v1CertGen.setSignatureAlgorithm(signatureAlgorithm);
                
                Signature tmp = Signature.getInstance(signatureAlgorithm);
                // Passes the name of the provider that Signature.getInstance picks by default, so
                // the certificate is signed through that provider.
                X509Certificate certificate = v1CertGen.generate(caPrivateKey, tmp.getProvider().getName());

                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, keystorePassword);

                // Chain order is the leaf certificate first, then the issuing CA, the order a TLS
                // server sends them in.
                Certificate fakeCertificate[] = new Certificate[2];
                fakeCertificate[0] = certificate;
                fakeCertificate[1] = caCertificate;

                // Each cached keystore holds exactly one entry, so all of them can use the same
                // alias.
                keyStore.setKeyEntry("mycert", keyPair.getPrivate(), keystorePassword, fakeCertificate);

                ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
                keyStore.store(tmpOut, keystorePassword);
                keyStore.load(new ByteArrayInputStream(tmpOut.toByteArray()), keystorePassword);
                synchronized(keyStoreCache) {
                    keyStoreCache.put(dnPrincipal, keyStore);
                }
            }

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, keystorePassword);
            TrustManager trustManagers[] = new TrustManager[] { new TrustAllManager() };
            SSLContext sslContext = createProtocolContext();
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, null);
            
            return sslContext;
        } catch (IOException exception) {
            // IOException passes through unchanged. Security exceptions are rewrapped with only
            // their toString text, so the original cause is not chained.
            throw exception;
        } catch (GeneralSecurityException exception) {
            throw new IOException(exception.toString());
        }
        
    }
    
    public static SSLContext getDefaultContext() throws IOException {
        // Built on the first call and reused after that.
        if (defaultContext == null) {
            try {
                KeyStore keyStore = null;
                try {
                    // The "keystore" file in the working directory is optional. If it is missing,
                    // keyStore stays null and no error is raised. Other I/O errors propagate.
                    FileInputStream in = new FileInputStream("keystore");
                    keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    keyStore.load(in, keystorePassword);
                } catch (FileNotFoundException noKeyFile) {
                    // no keyfile
                }

                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(keyStore, keystorePassword);
                SSLContext tmpContext = createProtocolContext();
                // Null trust managers leave the platform's default trust store to decide which
                // upstream servers are accepted.
                tmpContext.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());
                defaultContext = tmpContext;
            } catch (GeneralSecurityException e) {
                throw new IOException(e.toString());
            }
        }
        return defaultContext;
    }

    private static SSLContext createProtocolContext() throws NoSuchAlgorithmException {
        try {
            // If no provider offers "SSL_TLS", "SSL" is tried. If that is also missing, the
            // exception reaches the caller.
            return SSLContext.getInstance("SSL_TLS");        
        } catch (NoSuchAlgorithmException exception) {
            return SSLContext.getInstance("SSL");        
        }
        
    }

}
