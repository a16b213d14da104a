package com.xk72.charles.gui.transaction.viewers.support;

/**
 * An EditableValue represents a type of data that can be edited by
 * the data editor
 */
public class EditableValue
{

    /**
     * The current displayed name
     */
    protected String name;

    /**
     * A description of the property
     */
    private String description;

    /**
     * The value to be edited
     */
    private Object value;

    /**
     * Additional data
     */
    private Object auxValue;

    /**
     * Create a new editable value
     *
     * @param name  the name to display
     * @param value the value to edit
     */
    public EditableValue(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Create a new editable value that has an associated description
     *
     * @param name        the name to display
     * @param value       the initial value to edit
     * @param description a description
     * @param auxValue    additional data
     */
    public EditableValue(String name, Object value, String description, Object auxValue)
    {
        this.name = name;
        this.value = value;
        this.description = description;
        this.auxValue = auxValue;
    }

    /**
     * The toString is a just the name
     *
     * @return the name
     */
    public String toString()
    {
        return this.name;
    }

    /**
     * Return the value of this item
     *
     * @return the value
     */
    public final Object getValue()
    {
        return value;
    }

    /**
     * Set the value to an arbitrary object
     *
     * @param value the value
     */
    public final void setValue(Object value)
    {
        // Setting the value changes only this holder, not the list, map or bean behind it;
        // subclasses write there in applyValue.
        this.value = value;
    }

    /**
     * Return the aux value of this item
     *
     * @return the aux value
     */
    public final Object getAuxValue()
    {
        return auxValue;
    }

    /**
     * Set the aux value
     *
     * @param auxValue the new aux value
     */
    private void setAuxValue(Object auxValue)
    {
        this.auxValue = auxValue;
    }

    /**
     * Return the description
     *
     * @return the description or <code>null</code> if none set
     */
    public final String getDescription()
    {
        return description;
    }

    /**
     * Set the description
     *
     * @param description the new description or <code>null</code> to indicate
     *                    none
     */
    private void setDescription(String description)
    {
        this.description = description;
    }

}
