/*
 * Predicate deciding whether a given ModelNode is accepted.
 */
package com.xk72.charles.model;

public interface ModelNodeFilter {

    public boolean accepts(ModelNode node);

}
