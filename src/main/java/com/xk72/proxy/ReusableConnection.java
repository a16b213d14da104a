package com.xk72.proxy;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Remote connection that can be reused for later transactions to the same remote.
 */
public abstract class ReusableConnection extends RemoteConnection
{
	protected InetAddress address;
	protected int port;
	
	public ReusableConnection() { super(); }
	
	public abstract void handle(ProxyEvent evt) throws ProxyException, IOException;	
	
	/**
	 * Resets the connection and handles the event afresh on it.
	 */
	private void restart(ProxyEvent evt) throws ProxyException, IOException
	{
		close();
		handle(evt);
	}
	
	/**
	 * A connection counts as active while its socket field is non-null.
	 */
	public final boolean isActive() { if(socket!=null) return true; else return false; }
	
	/**
	 * Does nothing when the connection is already in use.
	 */
	public final void handleIfIdle(ProxyEvent evt) throws ProxyException, IOException
	{
		if(!isActive())
			handle(evt);
	}
	
	private InetAddress getAddress() { return address; }
	
	private int getPort() { return port; }
	
	// Returns true if the event targets a different remote address or port than this connection.
	public boolean isOtherRemote(ProxyEvent evt)
	{
		if(!equalsNullSafe(evt.getRemoteAddress(), this.address))
			return true;
		else if(evt.getRemotePort()!=port)
			return true;		
		return false;
	}
	
	private static boolean equalsNullSafe(Object o1, Object o2)
	{
		if(o1==null && o2==null)
			return true;		
		else if(o1==null || o2==null)
			return false;
		else
			return o1.equals(o2);
	}
}
