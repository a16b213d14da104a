/*
 * Contract for tools that keep a set of selected locations, each given as protocol, host, port and
 * path, that can be tested, added and removed; selectLocation and deselectLocation each return a
 * boolean.
 */
package com.xk72.charles.tools;

public interface HostSelectingTool {

    public String getName();

    public boolean isSelectedLocation(String protocol, String host, int port, String path);

    public boolean selectLocation(String protocol, String host, int port, String path);

    public boolean deselectLocation(String protocol, String host, int port, String path);

    public void activatePreferSelectedHosts();

}
