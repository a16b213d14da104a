package com.xk72.proxy.ssl;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Blocks a thread until the upstream handshake finishes, and copies the server's certificates onto
 * the owner.
 */
final class HandshakeCompletionListener implements HandshakeCompletedListener {

    private SslUpstreamConnection owner;

    private boolean handshakeDone;

    HandshakeCompletionListener(SslUpstreamConnection owner) {
        this.owner = owner;
    }

    public final void handshakeCompleted(HandshakeCompletedEvent event) {
        try {
            // Written before the flag is set under the lock, so a waiter woken by notifyAll sees
            // the certificates.
            owner.peerCertificates = event.getPeerCertificates();
        } catch (SSLPeerUnverifiedException exception) {
            // On an unverified peer, peerCertificates is left unchanged and waiters are still
            // released.
            System.err.println(exception);
        }
        synchronized (this) {
            handshakeDone = true;
            notifyAll();
        }
    }
    
    // blocks until handshakeCompleted has been called
    public final boolean awaitHandshake() {
        synchronized (this) {
            // Loops to cover spurious wake-ups. An interrupt is ignored and the wait resumes.
            while (!handshakeDone) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
        // Always true, and reached only after the handshake completed.
        return true;
    }
    
}
