/*
 * Adds nothing to the lib selected-hosts configuration it extends.
 */
package com.xk72.charles.tools;

public class SimpleToolConfiguration extends com.xk72.charles.tools.lib.SelectedHostsToolConfiguration {
}
