package com.xk72.charles.config;

/**
 * Base bean for tool configurations.
 */
public abstract class AbstractConfiguration implements Configuration {
    /**
     * This covers this class only. Each subclass needs its own.
     */
    private static final long serialVersionUID = 1L;
}
