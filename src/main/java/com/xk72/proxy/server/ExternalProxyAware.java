/*
 * Runs the proxy's listening socket and decides how outbound connections are made. listen binds a
 * server socket and starts a daemon thread in run, which accepts clients, checks them with
 * isAllowed and gives each to a fresh handler from createHandler on its own ConnectionThread.
 * connect sends a destination through the configured SOCKS proxy when matchesHost says so, and
 * otherwise opens it through connectDirect, which ExternalSocksProxy also uses for its own socket.
 * The thread and serverSocket fields are shared between the caller of listen or stop and the
 * accept thread.
 */
package com.xk72.proxy.server;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.proxy.ExternalProxyLookup;
import com.xk72.proxy.ExternalProxyRegistry;
import com.xk72.proxy.ProxySocket;
import com.xk72.proxy.socks.SocksClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

public abstract class ExternalProxyAware extends ProxyEventDispatcher implements Runnable, ExternalProxyLookup {
	/**
	 * Count of running connection threads; ConnectionThread changes it only while holding this
	 * object's monitor, the same lock addListener and removeListener take.
	 */
	int activeConnections = 0;
    /**
     * Null until setExternalProxyRegistry is called; matchesHost then returns false, while
     * getExternalProxy and connectViaExternalProxy dereference it and need it set.
     */
    private ExternalProxyRegistry proxyConfig;
	private boolean enabled;
    
    /**
     * Non-null while listening; isRunning tests it, and run reads it afresh on each pass, so a
     * rebind in listen is picked up.
     */
    private ServerSocket serverSocket;
    private Thread thread;

    /**
     * Address last passed to listen, compared with equals so that a second call with the same
     * address does nothing.
     */
    private SocketAddress boundAddress;
    
    public final boolean isRunning() {
        if (serverSocket != null) {
            return true;
        }
        return false;
    }

    /**
     * InetSocketAddress(port) uses the wildcard address, so this binds on all local addresses;
     * port 0 lets the system choose, readable later through getListenPort.
     */
    public final void listen(final int port) throws IOException {
    	this.listen(new InetSocketAddress(port));
    }

    /**
     * The first call binds and starts the accept thread; a later call with a different address
     * moves the listener without starting a new thread.
     */
    public final void listen(final SocketAddress socketAddress) throws IOException {
        if (!isRunning()) {
            serverSocket = bindServerSocket(socketAddress);
            boundAddress = socketAddress;
            thread = new Thread(this, getClass().getName());
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.setDaemon(true);
            thread.start();
        } else if (!socketAddress.equals(boundAddress)) {
        	// The new socket is bound before the old one is closed, so a failed bind leaves the
        	// old listener in place; closing the old one makes its pending accept throw, and run
        	// drops that error because serverSocket has changed.
        	ServerSocket oldSocket = serverSocket;
            serverSocket = bindServerSocket(socketAddress);
            boundAddress = socketAddress;
			oldSocket.close();
		}
    }
    
    /**
     * Binds with the default backlog; a port already in use makes bind throw an IOException out to
     * the caller of listen.
     */
    private static ServerSocket bindServerSocket(final SocketAddress socketAddress) throws IOException {
        ServerSocket serverSocket;
		serverSocket = new ServerSocket();
		serverSocket.bind(socketAddress);
		return serverSocket;
	}

	/**
	 * Called once for each accepted and allowed connection, so no two connections share a handler
	 * instance.
	 */
	protected abstract com.xk72.proxy.ConnectionHandler createHandler();
	
    public final ProxySocket connect(String protocol, InetAddress address, String host, int port) throws IOException {
        if (matchesHost(host, "socks")) {
        	ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl epc = proxyConfig.getConfig("socks");
        	
        	SocksClient socksClient = new ExternalSocksProxy(this, epc.getInetAddress(), epc.getPort());
        	// Credentials are set only when the configuration asks for authentication.
        	if (epc.isRequiresAuthentication()) {
        		socksClient.setUsername(epc.getUsername());
        		socksClient.setPassword(epc.getPassword());
        	}
        	return socksClient.connect(protocol, host, port);
        } else {
        	return connectDirect(protocol, address, host, port);
        }
    }

    /**
     * Opens a socket to address and port; protocol and host are not used. Any exception from the
     * ProxySocket constructor leaves unchanged through sneakyThrow, so a checked IOException can
     * reach callers although none is declared.
     */
    protected ProxySocket connectDirect(String protocol, InetAddress address, String host, int port) {
        try {
            return new ProxySocket(address, port);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
	}

	/**
	 * Connects to the external proxy itself for the given protocol; an entry that exists but is
	 * not active is handled the same as no entry and throws.
	 */
	public final ProxySocket connectViaExternalProxy(String protocol) throws IOException {
		ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl epc;
		
    	if ((epc = proxyConfig.getConfig(protocol)) != null && epc.isActive()) {
    		return connectDirect(protocol, epc.getInetAddress(), epc.getHost(), epc.getPort());
    	}
		
		throw new IOException("Attempted to connect to external proxy for protocol \"" + protocol + "\" but no external proxy configured");
	}

    private static InputStream passThroughInput(InputStream i) {
        return i;
    }

    private static OutputStream passThroughOutput(OutputStream o) {
        return o;
    }
    
    /**
     * With no ProxyManager set every client is allowed; otherwise the manager decides from the
     * client's remote address.
     */
    protected boolean isAllowed(final Socket socket) {
    	if (config != null)
    		return config.isAccessAllowed(socket.getInetAddress());
    	
    	return true;
	}

    /**
     * Loops until stop clears thread; each pass keeps a local copy of serverSocket so an error can
     * be matched to the socket that raised it.
     */
    public void run() {
        while (thread != null) {
        	ServerSocket initialServerSocket = serverSocket;
            try {
                // Blocks until a client arrives or the socket is closed by stop or by a rebind in
                // listen.
                Socket socket = initialServerSocket.accept();
                
                if (isAllowed(socket)) {
                    com.xk72.proxy.ConnectionHandler handler = createHandler();

                    // Each connection gets a daemon thread named after its handler class, so open
                    // connections do not keep the JVM alive.
                    Thread th = new ConnectionThread(this, handler.getClass().getName(), handler, socket);
                    th.setPriority(Thread.NORM_PRIORITY);
                    th.setDaemon(true);
                    th.start();
                } else {
                	socket.close();
                }
            } catch (IOException ioe) {
                // An error is printed only while the loop should still run on the same socket;
                // after stop or a rebind it is expected and dropped.
                if ((thread != null) && (initialServerSocket == serverSocket)) {
                    ioe.printStackTrace();
                }
            }
        }
    }

	private void handleConnection(Socket socket) throws IOException {
		if (isAllowed(socket)) {
			com.xk72.proxy.ConnectionHandler handler = createHandler();

			Thread th = new ConnectionThread(this, handler.getClass().getName(), handler, socket);
			th.setPriority(Thread.NORM_PRIORITY);
			th.setDaemon(true);
			th.start();
		} else {
			socket.close();
		}
	}

    public final void stop() throws IOException {
        // The thread is cleared before the socket is closed so that the accept error that follows
        // ends the loop without being printed. The port is let go only once that thread has left
        // accept(), so stop() waits for it.
        Thread acceptThread = thread;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (serverSocket != null) {
            serverSocket.close();
            serverSocket = null;
        }
        try {
            // The join is skipped when stop runs on the accept thread itself, since that thread
            // would wait on itself forever; an interrupt during the wait is restored on this
            // thread.
            if (acceptThread != null && acceptThread != Thread.currentThread()) {
                acceptThread.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Paused whenever no accept thread exists, which holds before the first listen and after stop.
     */
    public final boolean isPaused() {
        if (thread == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives the port actually bound, so after listen(0) it returns the one the system chose; call
     * it only while isRunning is true.
     */
    public final int getListenPort() {
        return serverSocket.getLocalPort();
    }
    
    public final ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl getExternalProxy(final String protocol) {
    	return proxyConfig.getConfig(protocol);
    }
    
    /**
     * True only when a registry is set, it holds an active entry for protocol, and host matches no
     * entry in the config list.
     */
    public final boolean matchesHost(String host, String protocol) {
        if (this.proxyConfig != null) {
        	ExternalProxyConfiguration.MutableExternalProxyConfigurationImpl epc;
        	if ((epc = this.proxyConfig.getConfig(protocol)) != null && epc.isActive()) {
        		if (proxyConfig.getConfigList() != null) {
        			for (int i=0, l=proxyConfig.getConfigList().size(); i<l; i++) {
        				String bypassHost = (String)proxyConfig.getConfigList().get(i);
        				// The dot in the suffix test means entry example.com matches example.com
        				// and a.example.com but not badexample.com.
        				if (host.equals(bypassHost) || host.endsWith("." + bypassHost))
        					return false;
        			}
        			return true;
        		} else {
        			return true;
        		}
        	}
        }
        return false;
    }
    
    public final void setExternalProxyRegistry(ExternalProxyRegistry epc) {
        this.proxyConfig = epc;
    }

    /**
     * Overloads setConfiguration(ProxyManager) from ProxyEventDispatcher; this one replaces only
     * the external proxy registry and leaves config as it was.
     */
    public final void setConfiguration(ExternalProxyRegistry registry) {
        setExternalProxyRegistry(registry);
    }

	/**
	 * Only stored and returned here; nothing else in this class reads it.
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	// passes checked exceptions on without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable is thrown unchanged without the compiler
		// requiring it declared; the RuntimeException return type lets callers write throw
		// sneakyThrow(t).
		throw (T) thrown;
	}
}
