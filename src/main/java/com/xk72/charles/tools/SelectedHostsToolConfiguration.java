/*
 * A subclass in the tools package that adds nothing to the lib class of the same name.
 */
package com.xk72.charles.tools;

public class SelectedHostsToolConfiguration extends com.xk72.charles.tools.lib.SelectedHostsToolConfiguration {
}
