package com.xk72.charles.config;

import java.io.Serializable;

/**
 * Recording limits: maxTransactions (0 = no limit), limit in MB per body (0 or less = no limit),
 * and the hosts not recorded.
 */
public class RecordingConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both limits default to 0, meaning no limit, so a fresh configuration records every
     * transaction at full size.
     */
    private int maxTransactions;
    private int limit;
    private LocationPatternConfiguration ignoreHosts = new LocationPatternConfiguration();

    public int getMaxTransactions() { return maxTransactions; }
    public void setMaxTransactions(int maxTransactions) { this.maxTransactions = maxTransactions; }
    public int getLimit() { return limit; }
    public void setLimit(int limit) { this.limit = limit; }
    public LocationPatternConfiguration getIgnoreHosts() { return ignoreHosts; }
    /**
     * Null is accepted as set; the default is an empty pattern list.
     */
    public void setIgnoreHosts(LocationPatternConfiguration ignoreHosts) { this.ignoreHosts = ignoreHosts; }
}
