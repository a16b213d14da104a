/*
 * Contract for objects that report a name and a description as strings.
 */
package com.xk72.charles.model;

public interface Labelled {

    public String getName();

    public String getDescription();

}
