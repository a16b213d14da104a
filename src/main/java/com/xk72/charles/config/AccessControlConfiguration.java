package com.xk72.charles.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The IPRanges of clients, besides the local machine, that may use the proxy.
 */
public class AccessControlConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so by default only the local machine may use the proxy.
     */
    private List ipRanges = new ArrayList();

    public List getIpRanges() { return ipRanges; }
    public void setIpRanges(List ipRanges) { this.ipRanges = ipRanges; }
}
