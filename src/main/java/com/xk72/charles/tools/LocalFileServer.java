/*
 * Serves one local file over HTTP on a loopback port. The constructor binds the socket and starts
 * the serving thread, so getPort can be read as soon as construction returns. run accepts a single
 * connection, lets wrapSocket answer it, and then closes both sockets, so each instance serves at
 * most once. Any failure, including no connection arriving in time, is only printed to standard
 * error.
 */
package com.xk72.charles.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * Answers one request with a local file: listens on a free loopback port, accepts one connection
 * (for 30 seconds at most) and replies 200 with the file's contents.
 */
class LocalFileServer implements Runnable {

    private final File file;
    private final ServerSocket serverSocket;

    LocalFileServer(File file) throws IOException {
        this.file = file;
        // Port 0 asks for any free port, the backlog is 1, and getByName(null) gives the loopback
        // address.
        serverSocket = new ServerSocket(0, 1, InetAddress.getByName(null));
        // accept gives up after 30 seconds with a SocketTimeoutException, which run reports and
        // then closes the server socket.
        serverSocket.setSoTimeout(30000);
        Thread thread = new Thread(this, "Map Local " + file);
        thread.setDaemon(true);
        thread.start();
    }

    int getPort() {
        return serverSocket.getLocalPort();
    }

    public void run() {
        try {
            Socket socket = serverSocket.accept();
            try {
                wrapSocket(socket);
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            System.err.println("Map Local failed to serve " + file + ": " + e);
        } finally {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Reads the request head and writes the response on the socket.
     */
    protected void wrapSocket(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        int last = 0;
        for (int c = in.read(); c != -1; c = in.read()) {
            // Each byte is shifted in, so the int always holds the last four bytes, and the blank
            // line CR LF CR LF ends the head; any request body is left unread, and at end of
            // stream the reply is still sent.
            last = (last << 8 | c) & 0xffffffff;
            if (last == 0x0d0a0d0a) {
                break;
            }
        }
        byte[] body = Files.readAllBytes(file.toPath());
        // The type is guessed from the file name, with application/octet-stream when no guess is
        // made.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        OutputStream out = socket.getOutputStream();
        // Connection: close matches run closing the socket after this one reply; the head is
        // encoded as ISO-8859-1.
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (type != null ? type : "application/octet-stream")
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

}
