/*
 * Wraps a raw list of throttle hosts; it starts empty, and the getter returns the live list, not a
 * copy.
 */
package com.xk72.charles.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of ThrottleHosts.
 */
public class ThrottlingConfiguration$ThrottleHosts implements Serializable {
    private static final long serialVersionUID = 1L;

    private List list = new ArrayList();

    public List getList() { return list; }
    public void setList(List list) { this.list = list; }
}
