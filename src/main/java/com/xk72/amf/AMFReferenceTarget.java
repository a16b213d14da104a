package com.xk72.amf;

/**
 * A value that goes into a reference table, so that later values can refer back to it.
 */
public interface AMFReferenceTarget {
}
