/*
 * Final class with no members of its own.
 */
package com.xk72.charles.tools;

final class ToolsUtils {
}
