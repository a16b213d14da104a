package com.xk72.proxy.ssl;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V1CertificateGenerator;

/**
 * Standalone tool that writes a new root key pair and self-signed certificate to the file
 * "charlestestkeystore" in the working directory. It uses the alias and password from SslContexts,
 * so that class can read the entry back.
 */
public class GenerateKeys {
    private static String caSubjectDn = "CN=Charles CA Certificate, OU=Charles, O=Example Org, L=Sampletown, ST=Sampletown, C=NZ";
    
    /**
     * Creates a self-signed root certificate and stores it with its key in a new keystore file.
     */
    public static void main(String[] args) throws Exception {
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextInt();
        
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, SslContexts.keystorePassword);

        Certificate fakeCertificate[] = new Certificate[1];
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(2048);
        
        KeyPair keyPair = keyPairGenerator.generateKeyPair();

        X509V1CertificateGenerator v1CertGen = new X509V1CertificateGenerator();
        X509Principal principal = new X509Principal(caSubjectDn);
        // The serial is the current time in milliseconds, so two runs within the same millisecond
        // give the same serial.
        v1CertGen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        v1CertGen.setIssuerDN(principal);
        // Back-dated by 2592000000 ms (30 days), so a client whose clock runs up to 30 days behind
        // still sees the certificate as valid.
        v1CertGen.setNotBefore(new Date(System.currentTimeMillis() - 2592000000L));
        // 920160000000 ms is 10650 days, about 29 years ahead.
        v1CertGen.setNotAfter(new Date(System.currentTimeMillis() + 920160000000L));
        // Subject equals issuer, and generate() below signs with the pair's own private key, which
        // makes the certificate self-signed.
        v1CertGen.setSubjectDN(principal);
        v1CertGen.setPublicKey(keyPair.getPublic());
        v1CertGen.setSignatureAlgorithm("SHA1WITHRSA");
        X509Certificate certificate = v1CertGen.generate(keyPair.getPrivate());
        fakeCertificate[0] = certificate;
        
        keyStore.setKeyEntry(SslContexts.keyAlias, keyPair.getPrivate(), SslContexts.keystorePassword, fakeCertificate);
        keyStore.store(new FileOutputStream("charlestestkeystore"), SslContexts.keystorePassword);
        
        System.out.println("GENERATED KEYS");
    }
}
