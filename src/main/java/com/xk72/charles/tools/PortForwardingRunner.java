/*
 * Runs TCP port forwards. The constructor binds a server socket for each enabled forward that has
 * a destination host, and starts one daemon accept thread per bound socket. Each accepted client
 * gets its own outgoing connection and two daemon relay threads, one per direction, which share a
 * counter so that the second to finish closes both sockets. stop() closes every server socket,
 * which ends the accept loops, then joins the accept threads; relay threads are not tracked. The
 * runner has no restart, so new settings need a new runner.
 */
package com.xk72.charles.tools;

import com.xk72.charles.tools.PortForwardingTool.PortForwardingConfiguration.PortForward;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listens on the source port of each enabled forward and relays every connection, both ways, to
 * its destination. A forward whose port cannot be bound is reported and skipped.
 */
final class PortForwardingRunner {

    /**
     * Server sockets and their accept threads are added together, so stop() can close and join
     * them.
     */
    private final List servers = new ArrayList();
    private final List acceptThreads = new ArrayList();

    PortForwardingRunner(List forwards) {
        for (Iterator i = forwards.iterator(); i.hasNext(); ) {
            final PortForward forward = (PortForward) i.next();
            // Null entries, disabled forwards and forwards with no destination host are skipped
            // without binding.
            if (forward == null || !forward.isEnabled() || forward.getDestHost() == null) {
                continue;
            }
            try {
                final ServerSocket server = new ServerSocket();
                // A null source address binds the port on every local address, and a source port
                // of 0 lets the system pick a free port.
                server.bind(forward.getSourceAddress() != null ? new InetSocketAddress(forward.getSourceAddress(), forward.getSourcePort()) : new InetSocketAddress(forward.getSourcePort()));
                servers.add(server);
                acceptThreads.add(startThread("Port Forwarding " + forward, new Runnable() {
                    public void run() {
                        accept(server, forward);
                    }
                }));
            } catch (IOException e) {
                // A bind failure, such as a port already in use, is logged and skips only this
                // forward; the remaining forwards still start.
                System.err.println("Failed to start port forward " + forward + ": " + e);
            }
        }
    }

    /**
     * Daemon threads do not keep the JVM running once all non-daemon threads have ended.
     */
    private static Thread startThread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void accept(ServerSocket server, PortForward forward) {
        // Runs until stop() closes the server socket. accept() then throws, the catch below
        // swallows it, and the isClosed check ends the loop.
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                final Socket remote;
                try {
                    // The outgoing connection is opened on the accept thread, so further clients
                    // on this port wait until it connects or fails. Each connection reads the
                    // destination again from the PortForward object.
                    remote = new Socket(forward.getDestHost(), forward.getDestPort());
                } catch (IOException e) {
                    System.err.println("Port forward " + forward + " failed to connect: " + e);
                    // If the destination cannot be reached, the client is closed at once and the
                    // loop waits for the next client.
                    client.close();
                    continue;
                }
                // Both relay directions share this counter, and it reaches 2 only when both have
                // finished.
                final AtomicInteger done = new AtomicInteger();
                startThread("Port Forwarding out", new Runnable() {
                    public void run() {
                        relay(client, remote, done);
                    }
                });
                startThread("Port Forwarding in", new Runnable() {
                    public void run() {
                        relay(remote, client, done);
                    }
                });
            } catch (IOException e) {
                // closed by stop
            }
        }
    }

    /**
     * Copies until from ends, then ends the sending side of to; the second direction to end closes
     * both sockets, as does an error.
     */
    private static void relay(Socket from, Socket to, AtomicInteger done) {
        byte[] buffer = new byte[8192];
        boolean failed = false;
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            // Each chunk of up to 8192 bytes is written and flushed as soon as it is read.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                out.flush();
            }
            // shutdownOutput sends end-of-stream to the peer while the reverse direction stays
            // open, so a half-closed connection keeps working.
            to.shutdownOutput();
        } catch (IOException e) {
            failed = true;
        }
        // Example: the client ends first, the counter becomes 1 and nothing closes; when the
        // remote side ends, the counter becomes 2 and both sockets close. A failing direction
        // closes both sockets at once, which also makes the other direction's read fail.
        if (done.incrementAndGet() == 2 || failed) {
            try {
                from.close();
                to.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Each server socket is closed first so that its blocked accept() throws and its thread can
     * exit before it is joined.
     */
    void stop() {
        for (Iterator i = servers.iterator(); i.hasNext(); ) {
            try {
                ((ServerSocket) i.next()).close();
            } catch (IOException e) {
                // ignore
            }
        }
        servers.clear();
        // A port is let go only once its accept thread has left accept().
        for (Iterator i = acceptThreads.iterator(); i.hasNext(); ) {
            try {
                ((Thread) i.next()).join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag. With the flag set, each remaining join throws at
                // once, so stop() returns without waiting any longer.
                Thread.currentThread().interrupt();
            }
        }
        acceptThreads.clear();
    }

}
