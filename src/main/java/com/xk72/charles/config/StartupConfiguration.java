/*
 * Holds three start-up switches as a serializable bean; a fresh instance starts with a new session
 * and update checks on, and throttling off.
 */
package com.xk72.charles.config;

import java.io.Serializable;

/**
 * What to do at start-up.
 */
public class StartupConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean newSession = true;
    private boolean throttling;
    private boolean checkUpdates = true;

    public boolean isNewSession() { return newSession; }
    public void setNewSession(boolean newSession) { this.newSession = newSession; }
    public boolean isThrottling() { return throttling; }
    public void setThrottling(boolean throttling) { this.throttling = throttling; }
    public boolean isCheckUpdates() { return checkUpdates; }
    public void setCheckUpdates(boolean checkUpdates) { this.checkUpdates = checkUpdates; }
}
