package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.ExternalProxyAware;
import com.xk72.proxy.http.HttpRemoteConnection;
import com.xk72.proxy.io.ClientOutputStream;
import com.xk72.proxy.io.LineInputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An upstream connection that can be opened either as a plain tunnel or wrapped in SSL.
 */
public final class SslUpstreamConnection extends HttpRemoteConnection {

    /**
     * Set by connect(). needsNewConnection compares it with whether the next event is https.
     */
    private boolean secure;
    
    private HandshakeCompletionListener handshakeCompletionListener;

    /**
     * Passed to openTunnel together with the event being connected. It differs from that event
     * when a request inside the tunnel targets another host.
     */
    private ProxyEvent currentEvent;

    /**
     * Written by HandshakeCompletionListener once the handshake completes with a verified peer. It
     * stays null before that.
     */
    Certificate peerCertificates[];

    /**
     * Returns the certificates presented by the upstream server, or null if none were received.
     */
    public final Certificate[] getPeerCertificates() {
        return peerCertificates;
    }

    /**
     * Blocks until the SSL handshake with the upstream server has completed.
     */
    public final boolean waitForHandshake() {
        // Throws NullPointerException unless connect() has opened an https connection, because the
        // listener is created only in that case.
        return handshakeCompletionListener.awaitHandshake();
    }

    private boolean isSecure() {
        return secure;
    }

    /**
     * Called to determine if the specified event needs a different upstream connection.
     */
    public final boolean needsNewConnection(ProxyEvent event) {
        // if they are both secure or insecure
        if (event.getProtocol().equals("https") == secure) {
            return super.needsNewConnection(event);
        }
        
        // switching between secure and insecure always needs a new connection
        return true;
    }

    /**
     * Sets the event whose details are used when the tunnel is opened.
     */
    public final void setCurrentEvent(ProxyEvent event) {
        currentEvent = event;
    }

    /**
     * Opens the socket to the remote host in either secure or insecure mode.
     */
    public final void connect(ProxyEvent event) throws IOException, ProxyException {
        // Order matters. The tunnel is opened before it is wrapped. The host check and the
        // listener must be in place before startHandshake, or the certificate goes unchecked and
        // the completion event is missed.
        if (event.getProtocol().equals("https")) {
            secure = true;
            openTunnel(event, currentEvent);

            // wrap the tunnel in an SSLSocket
            SSLSocket upstreamSocket;
            
            SSLContext sslContext = SslContexts.getDefaultContext();
            
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            // The host given here is the name endpoint identification checks the certificate
            // against. autoClose true closes peerSocket together with the SSL socket.
            upstreamSocket = (SSLSocket) sslSocketFactory.createSocket(peerSocket, event.getHost(), event.getPortOrDefault(), true);
            checkHostName(upstreamSocket);

            handshakeCompletionListener = new HandshakeCompletionListener(this);
            upstreamSocket.addHandshakeCompletedListener(handshakeCompletionListener);
            upstreamSocket.setUseClientMode(true);
            upstreamSocket.startHandshake();

            // Replaces the inherited socket and streams, so all later request and response I/O
            // goes through TLS.
            socket = upstreamSocket;
            responseWriter = new ClientOutputStream(new BufferedOutputStream(upstreamSocket.getOutputStream()));
            requestReader = new LineInputStream(upstreamSocket.getInputStream());

        } else {
            secure = false;
            super.connect(event);
        }
    }

    /**
     * The server's certificate must name the host asked for, as a browser would check.
     */
    private static void checkHostName(SSLSocket upstreamSocket) {
        SSLParameters sslParameters = upstreamSocket.getSSLParameters();
        // With "HTTPS" identification, the handshake fails with an SSLException if the server's
        // certificate does not match the host passed to createSocket.
        sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
        upstreamSocket.setSSLParameters(sslParameters);
    }

    /**
     * Wraps the existing tunnel socket in an SSL socket.
     */
    private void startTls(ProxyEvent event) throws IOException {
        SSLSocket upstreamSocket;
        
        SSLContext sslContext = SslContexts.getDefaultContext();
        
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        upstreamSocket = (SSLSocket) sslSocketFactory.createSocket(peerSocket, event.getHost(), event.getPortOrDefault(), true);
        checkHostName(upstreamSocket);

        handshakeCompletionListener = new HandshakeCompletionListener(this);
        upstreamSocket.addHandshakeCompletedListener(handshakeCompletionListener);
        upstreamSocket.setUseClientMode(true);
        upstreamSocket.startHandshake();

        socket = upstreamSocket;
        responseWriter = new ClientOutputStream(new BufferedOutputStream(upstreamSocket.getOutputStream()));
        requestReader = new LineInputStream(upstreamSocket.getInputStream());
    }

    public SslUpstreamConnection(ExternalProxyAware proxy, ProxyEvent currentEvent) {
        super(proxy);
        this.currentEvent = currentEvent;
    }

}
