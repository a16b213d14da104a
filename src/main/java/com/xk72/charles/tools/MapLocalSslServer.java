/*
 * Local file server that wraps each socket in server-side TLS, using a host context for localhost,
 * before the base class handles it.
 */
package com.xk72.charles.tools;

import com.xk72.proxy.ssl.SslContexts;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class MapLocalSslServer extends LocalFileServer {

    public MapLocalSslServer(File localFile) throws IOException {
        super(localFile);
    }

    @Override
    protected void wrapSocket(Socket socket) throws IOException {
        SSLSocketFactory sf = SslContexts.createHostContext("localhost").getSocketFactory();
        // The true argument makes closing the TLS socket close the plain one too. Client mode is
        // turned off so this end answers the handshake.
        SSLSocket ssl = (SSLSocket)sf.createSocket(socket, "localhost", socket.getLocalPort(), true);
        ssl.setNeedClientAuth(false);
        ssl.setUseClientMode(false);
        super.wrapSocket(ssl);
    }

}
