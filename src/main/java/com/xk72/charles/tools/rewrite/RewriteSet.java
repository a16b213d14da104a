/*
 * Holds one named rewrite set: an active flag, the location patterns it applies to, and its list
 * of rules. matchHost tests a proxy event's protocol, host, port and path against those patterns.
 * deepClone returns a copy that shares neither the pattern configuration nor the rule objects with
 * the original, which lets the settings table edit copies. A no-argument constructor with paired
 * getters and setters lets XMLEncoder and XMLDecoder write and read sets.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.lib.LocationMatcher;
import com.xk72.proxy.ProxyEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RewriteSet implements Serializable, Cloneable {
    private String name;
    private boolean active;
    private LocationPatternConfiguration hosts;
    private List rules;

    /**
     * A new set starts with an empty pattern configuration and an empty rule list, so neither is
     * null.
     */
    public RewriteSet() {
        super();
        this.hosts = new LocationPatternConfiguration();
        this.rules = new ArrayList();
    }

    public boolean matchHost(ProxyEvent proxyEvent) {
        // A set with no location patterns is judged by LocationMatcher.matches with an empty list.
        return LocationMatcher.matches(proxyEvent.getProtocol(), proxyEvent.getHost(), proxyEvent.getPortOrDefault(), proxyEvent.getPath(), this.hosts.getLocationPatterns());
    }

    public RewriteSet deepClone() {
        try {
            // Object.clone copies fields shallowly, so the copy would share hosts and rules until
            // the next lines replace both.
            RewriteSet set = (RewriteSet) this.clone();
            set.setHosts(set.getHosts().deepClone());
            List clonedRules = new ArrayList(set.getRules().size());
            for (Object r: set.getRules()) {
                RewriteRule rule = (RewriteRule) r;
                // Each rule is cloned separately, so changing a rule on the copy leaves the
                // original's rule unchanged.
                clonedRules.add(rule.clone());
            }
            set.setRules(clonedRules);
            return set;
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only when Cloneable is missing, and this class implements
            // it.
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public LocationPatternConfiguration getHosts() {
        return hosts;
    }

    public void setHosts(LocationPatternConfiguration hosts) {
        this.hosts = hosts;
    }

    /**
     * Returns the live list, so changes made through it change this set.
     */
    public List getRules() {
        return rules;
    }

    public void setRules(List rules) {
        this.rules = rules;
    }
}
