package com.xk72.charles.gui.transaction.viewers.support;

import com.xk72.charles.gui.transaction.editors.EditorException;

/**
 * Interface for editable values that can read and apply a value
 */
public interface ValueAccessor
{

    /**
     * Return the current value
     *
     * @return the value
     */
    public Object getValue();

    /**
     * Apply a value
     *
     * @param value the value to apply
     * @throws EditorException if the value cannot be applied
     */
    public void applyValue(Object value) throws EditorException;

}
