package com.xk72.charles.config;

import java.io.Serializable;

/**
 * A tool's configuration, kept in the configuration file as a JavaBean.
 */
public interface Configuration extends Serializable {
}
