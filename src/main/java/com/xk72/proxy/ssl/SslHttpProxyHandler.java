package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.RemoteConnection;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpProxyHandler;
import com.xk72.proxy.http.ProxyHttpExchange;
import com.xk72.proxy.io.ClientOutputStream;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.io.StreamBackedSocket;
import com.xk72.proxy.io.TimedInputReader;
import com.xk72.proxy.server.ExternalProxyAware;
import com.xk72.proxy.util.HostResolver;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The Handler that acts as the SSL man-in-the-middle.
 */
public class SslHttpProxyHandler extends HttpProxyHandler {

    private static String testEventAttributeName;

    private ExternalProxyAware proxy;

    static {
        testEventAttributeName = "SSLHttpProxyHandler.TEST_EVENT";
    }

    public SslHttpProxyHandler(ExternalProxyAware proxy) {
        super(proxy);
        this.proxy = proxy;
    }

    /**
     * Decrypts CONNECT tunnels only when the proxy implements SslInterceptable, has interception
     * switched on, and SslSupport reports it is available. Otherwise the tunnel is handled by the
     * superclass.
     */
    protected final RemoteConnection handleConnect(ProxyEvent event, RemoteConnection upstreamConnection, LineInputStream in, ClientOutputStream out, Socket clientIn) throws IOException, ProxyException {
        if (proxy instanceof SslInterceptable && ((SslInterceptable)proxy).isSslInterceptEnabled() && SslSupport.isAvailable()) {
            return runSslTunnel(event, upstreamConnection, in, out, clientIn);                
        } else {
            return super.handleConnect(event, upstreamConnection, in, out, clientIn);
        }
    }

    /**
     * Connects upstream over TLS first, then ends the client's TLS with a certificate copying the
     * server's subject and dates. It then reads requests from the decrypted client stream, one
     * ProxyEvent each, until the client stops or an exchange ends the tunnel. The upstream
     * connection is returned only when an external proxy rejects the first connect; every other
     * exit returns null.
     */
    private RemoteConnection runSslTunnel(ProxyEvent masterEvent, RemoteConnection upstreamConnection, LineInputStream clientInput, ClientOutputStream clientOutput, Socket clientSocket) throws IOException, ProxyException {
        int localPort;
        SSLSocket localClientSocket;
        LineInputStream localInput;
        ClientOutputStream localOutput;
        ProxyEvent event;
        masterEvent.setAttribute(testEventAttributeName, Boolean.TRUE);
        masterEvent.setProtocol("https");
        masterEvent.setFile("/");
        masterEvent.setDefaultPort(443);
        if (masterEvent.getPort() == masterEvent.getDefaultPort()) {
            masterEvent.setPort(-1);
        }
        // Captured before listeners run, so every request in the tunnel starts from the CONNECT's
        // own host and port.
        String masterHost = masterEvent.getHost();
        int masterPort = masterEvent.getPort();
        proxy.fireReceivedRequestAddress(masterEvent);
        // When matchesHost is false, the address is resolved and the default port filled in here,
        // unless a listener already set them.
        if (!proxy.matchesHost(masterEvent.getHost(), masterEvent.getProtocol())) {
            if (masterEvent.getRemoteAddress() == null) {
                InetAddress externalAddress = HostResolver.resolve(masterEvent.getHost());
                masterEvent.setRemoteAddress(externalAddress);
            }
            if (masterEvent.getRemotePort() == 0) {
                masterEvent.setRemotePort(masterEvent.getPortOrDefault());
            }
        }
        SslUpstreamConnection masterUpstream;
        // Only an existing SslUpstreamConnection is kept. Any other kind of connection is closed
        // and replaced.
        if (upstreamConnection instanceof SslUpstreamConnection) {
            masterUpstream = (SslUpstreamConnection)upstreamConnection;
            // an existing tunnel that does not fit this event is closed and opened again below
            if (masterUpstream.needsNewConnection(masterEvent)) {
                masterUpstream.close();
            }
        } else {
            if (upstreamConnection != null) {
                upstreamConnection.close();
            }
            masterUpstream = new SslUpstreamConnection(proxy, masterEvent);
        }
        // connect() uses the current event when it opens the tunnel.
        masterUpstream.setCurrentEvent(masterEvent);
        try {
            masterUpstream.connect(masterEvent);
        } catch (ConnectRemoteConnection.ExternalProxyNegotiationException proxyException) {
            // External proxy has sent us an error that we need to forward back to the user-agent.
            clientOutput.write(proxyException.getBuffer());
            clientOutput.flush();
            // Returns before any handshake. The client receives the external proxy's response as
            // it was sent.
            return masterUpstream;
        }
        
        if (!proxy.isEnabled()) {
            clientOutput.writeString("HTTP/1.0 200 Connection established\r\n\r\n");
            clientOutput.flush();
        }
        
        // wait for the upstream handshake so that the server's certificate is known
        masterUpstream.waitForHandshake();

        // Read before clientSocket may be replaced below, so the client's original port is used.
        localPort = clientSocket.getPort();

        // Bytes the client sent after the CONNECT, and already buffered in clientInput, would be
        // lost if TLS read the raw socket directly. The socket is therefore rebuilt over the
        // buffered streams.
        if (clientInput.hasBuffered()) {
            clientSocket = new StreamBackedSocket(clientInput, clientOutput).createSocket();
        }

        String name = masterEvent.getHost();
        
        SSLContext sslContext = createSslContext(masterUpstream, name);
        
        SSLSocketFactory sslSocketFactory;
        sslSocketFactory = sslContext.getSocketFactory();
        // With autoClose true, closing the SSL socket also closes the client socket beneath it.
        localClientSocket = (SSLSocket) sslSocketFactory.createSocket(clientSocket, "localhost", localPort, true);

        localClientSocket.setNeedClientAuth(false);
        // Server mode: toward the client, the proxy acts as the TLS server.
        localClientSocket.setUseClientMode(false);
        
        localInput = new LineInputStream(localClientSocket.getInputStream());
        localOutput = new ClientOutputStream(new BufferedOutputStream(localClientSocket.getOutputStream()));
        
        boolean masterCancelled = false;
        int requestCount = 0;

        event = null;
        SslUpstreamConnection currentUpstream = masterUpstream;

        try {
            while (true) {
                requestCount++;
                
                event = new ProxyEvent(proxy);
                // The first request inherits the CONNECT's start time, so its timing includes
                // tunnel setup. Later requests take the time their first bytes were read, once the
                // headers are in.
                event.setStartTime(requestCount == 1 ? masterEvent.getStartTime() : System.currentTimeMillis());
                event.initWithTransaction(masterEvent);
                event.setProtocol("https");
                event.setHost(masterHost);
                event.setPort(masterPort);
                event.setFile("/");
    
                HttpFields proxyLines = new HttpFields();
                TimedInputReader tmpInput = new TimedInputReader(localInput);
                
                try {
                    proxyLines.read(tmpInput);
        
                    // skip empty lines before the request line
                    while (proxyLines.getFirstLine() != null && proxyLines.getFirstLine().length() == 0) {
                        // Restarted for each blank line, so the header size and start time cover
                        // only the real request.
                        tmpInput.resetByteCount();
                        tmpInput.resetStartTime();
                        proxyLines.read(tmpInput);
                    }
                    
                } catch (EOFException exception) {
                    // only reported for the first exchange
                    if (requestCount == 1) {
                        masterEvent.setException(new ProxyException("No request was made. Possibly the certificate was rejected."));
                        proxy.fireTransactionException(masterEvent);
                    }
                    return null;
                } catch (SocketException exception) {
                    // only reported for the first exchange
                    if (requestCount == 1) {
                        masterEvent.setException(new ProxyException("The socket was closed before a request was made.", exception));
                        proxy.fireTransactionException(masterEvent);
                    }
                    return null;
                } catch (SSLException exception) {
                    // TLS errors are reported for any exchange, not just the first.
                    masterEvent.setException(exception);
                    proxy.fireTransactionException(masterEvent);
                    return null;
                }
        
                // The CONNECT event is cancelled once, after the first request has been read. From
                // then on each request has its own event.
                if (!masterCancelled) {
                    masterCancelled = true;
                    proxy.fireCancelTransaction(masterEvent);
                }
    
                if (requestCount > 1) {
                    event.setStartTime(tmpInput.getStartTime());
                }
                
                proxy.fireTransactionConnect(event);
                
                event.setRequestHeader(proxyLines);
                event.setRequestHeaderSize((int)tmpInput.getByteCount());

                if (proxyLines.getFirstLine() == null) {
                    throw new ProxyException("Invalid first line in request");
                }
    
                String method, url, httpVersion;
                // Needs three whitespace-separated tokens, e.g. "GET /a?b=1 HTTP/1.1". Fewer
                // throws IOException, and extra tokens are ignored.
                StringTokenizer tok = new StringTokenizer(proxyLines.getFirstLine());
                String proxyFirstLine = proxyLines.getFirstLine();
                try {
                    method = tok.nextToken();
                    url = tok.nextToken();
                    httpVersion = tok.nextToken();
                } catch (NoSuchElementException e) {
                    throw new IOException("Invalid first proxy line \"" + proxyFirstLine + "\"");
                }
    
                event.setMethod(method);

                event.setProtocolVersion(httpVersion);
    
                // take the host from the Host header when the tunnel's host name is raw
                if (masterEvent.getAttribute("HttpProxyHandler.HOST_NAME_IS_RAW") != null) {
                    if (proxyLines.get("Host") != null) {
                        String host = proxyLines.get("Host");
                        // The port in the Host header is dropped: "example.com:8443" becomes
                        // "example.com", and the event keeps the tunnel's port.
                        if (host.indexOf(':') != -1) {
                            host = host.substring(0, host.indexOf(':'));
                        }
                        event.setHost(host);
                    }
                }
    
                proxy.fireReceivedRequestAddress(event);
    
                String fullUrl = "https://" + event.getHost() + (event.getPort() != -1 ? (":" + event.getPort()) : "") + (url.startsWith("/") ? "" : "/") + url;
    
                URL u;
                try {
                    u = new URL(fullUrl);
                } catch (MalformedURLException e) {
                    throw new IOException("Malformed HTTP URL \"" + fullUrl + "\"");
                }
                String proto = u.getProtocol();
                event.setHost(u.getHost());
                event.setPort(u.getPort());
                // For a url without a leading slash, the slash added above is stripped again: "a"
                // gives getFile() "/a", which is stored as "a".
                if (url.startsWith("/")) {
                    event.setFile(u.getFile());
                } else {
                    if (u.getFile().length() > 0) {
                        event.setFile(u.getFile().substring(1));
                    } else {
                        event.setFile("");
                    }
                }
                event.setProtocol(proto);
                if (event.getPath().length() == 0) {
                    event.setPath("/");
                }
    
                proxy.fireReceivedRequestURL(event);
    
                proxy.fireReceivedRequestHeader(event);
    
                // in case it hasn't been set yet
                if (event.getRemoteAddress() == null) {
                    if (event.getHost().equals(masterEvent.getHost())) {
                        event.setRemoteAddress(masterEvent.getRemoteAddress());
                    } else {
                        // A host other than the CONNECT host is resolved here with
                        // InetAddress.getByName. An unknown host throws UnknownHostException,
                        // which ends the loop as an IOException.
                        InetAddress externalAddress = InetAddress.getByName(event.getHost());
                        event.setRemoteAddress(externalAddress);
                    }
                }
                // in case it hasn't been set yet
                if (event.getRemotePort() == 0) {
                    if (event.getProtocol().equals(masterEvent.getProtocol()) && event.getPort() == masterEvent.getPort()) {
                        event.setRemotePort(masterEvent.getRemotePort());
                    } else {
                        event.setRemotePort(event.getPortOrDefault());
                    }
                }

                // If the current connection still fits, it is kept. Otherwise the request goes
                // back to the master if that fits, or else to a new connection. The master is
                // closed only in the finally block.
                if (currentUpstream.needsNewConnection(event)) {
                    if (currentUpstream != masterUpstream) {
                        currentUpstream.close();
                    }
                    if (masterUpstream.needsNewConnection(event)) {
                        // The new connection is built from the CONNECT event but opened for this
                        // request's host and port.
                        currentUpstream = new SslUpstreamConnection(proxy, masterEvent);
                        try {
                            currentUpstream.connect(event);
                        } catch (ConnectRemoteConnection.ExternalProxyNegotiationException proxyException) {
                            // External proxy has sent us an error that we need to forward back to the user-agent.
                            localOutput.write(proxyException.getBuffer());
                            localOutput.flush();
                            return null;
                        }
                    } else {
                        // the connection made for the CONNECT request can be used again
                        currentUpstream = masterUpstream;
                    }
                }
    
                // Rewrites the request line in origin form. It uses the event's file, which
                // listeners may have changed, and the client's protocol version.
                proxyLines.setFirstLine(event.getMethod() + " " + event.getFile() + " " + event.getProtocolVersion());
        
                ProxyHttpExchange requestProcessor = new ProxyHttpExchange(proxy, event, requestCount > 1, localInput, localOutput, currentUpstream, false, true);
                int result = requestProcessor.processRequest();
                switch (result) {
                    case 1:
                        // invalidate both upstream connections and carry on
                        masterUpstream.invalidate();
                        currentUpstream.invalidate();
                        break;
                    case 2:
                        return null;
                    default:
                        // carry on
                        break;
                }
            }
        } catch (SocketException se) {
            // Socket and I/O errors end the tunnel. They are reported against the event of the
            // current request.
            handleSocketException(event, se);
        } catch (IOException ioException) {
            handleIOException(event, ioException);
        } catch (ProxyException exception) {
            throw exception;
        } finally {
            masterUpstream.close();
            // The identity check stops the master connection being closed twice.
            if (currentUpstream != masterUpstream) {
                currentUpstream.close();
            }
        }
        
        return null;
    }

    /**
     * Falls back to a certificate named after the CONNECT host whenever the server presented no
     * X509 certificate.
     */
    private static SSLContext createSslContext(SslUpstreamConnection upstreamConnection, String hostName) throws IOException {
        Certificate[] upstreamCertificates = null;
        if (upstreamConnection != null) {
            upstreamCertificates = upstreamConnection.getPeerCertificates();
            if (upstreamCertificates != null && upstreamCertificates.length > 0 && upstreamCertificates[0] instanceof X509Certificate) {
                // create a certificate with the same subject and validity as the upstream one
                return SslContexts.createContextFromCertificate((X509Certificate)upstreamCertificates[0]);
            } else {
                return SslContexts.createHostContext(hostName);
            }
        } else {
            return SslContexts.createHostContext(hostName);
        }
    }

}
