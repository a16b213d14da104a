/*
 * Holds a registration name and key as a serializable bean with plain getters and setters; both
 * start null until set.
 */
package com.xk72.charles.config;

import java.io.Serializable;

/**
 * The stored registration name and key.
 */
public class RegistrationConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String key;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
}
