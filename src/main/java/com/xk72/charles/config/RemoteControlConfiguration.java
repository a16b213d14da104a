/*
 * Holds the web interface's on/off switch, its anonymous-access switch and its user list as a
 * serializable bean. The nested user type carries one username and password pair.
 */
package com.xk72.charles.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Web interface access.
 */
public class RemoteControlConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private boolean allowAnonymous;
    /**
     * Starts as an empty list, so getUsers returns null only if setUsers was given null; the
     * getter hands out the live list, so a caller that adds to it changes this configuration.
     */
    private List<RemoteControlUser> users = new ArrayList<RemoteControlUser>();

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isAllowAnonymous() { return allowAnonymous; }
    public void setAllowAnonymous(boolean allowAnonymous) { this.allowAnonymous = allowAnonymous; }
    public List<RemoteControlUser> getUsers() { return users; }
    public void setUsers(List<RemoteControlUser> users) { this.users = users; }

    /**
     * Static nested, so it serializes without an outer instance; both fields start null.
     */
    public static class RemoteControlUser implements Serializable {
        private static final long serialVersionUID = 1L;

        private String username;
        private String password;

        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
        public String getPassword() { return password; }
        public void setPassword(String password) { this.password = password; }
    }
}
