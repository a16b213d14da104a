/*
 * Server that never listens: listen always throws an IOException, it reports port -1, paused and
 * not running, and stop does nothing.
 */
package com.xk72.proxy.server;

import java.io.IOException;

public final class DummyProxyServer extends ProxyEventDispatcher {
	public final int getListenPort() {
		return -1;
	}

	public final boolean isPaused() {
		return true;
	}

	public final void stop() { }

	public final void listen(int port) throws IOException {
		throw new IOException("This is a dummy proxy server");
	}

	public final boolean isRunning() {
		return false;
	}
}
