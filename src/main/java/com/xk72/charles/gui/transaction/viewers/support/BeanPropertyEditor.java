package com.xk72.charles.gui.transaction.viewers.support;

import com.xk72.charles.gui.transaction.editors.EditorException;
import com.xk72.lang.NestableRuntimeException;
import com.xk72.util.ConversionException;
import com.xk72.util.TypeConverter;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

/**
 * Edit arbitrary bean properties by bean and property name, as determined by
 * a PropertyDescriptor
 */
public final class BeanPropertyEditor extends EditableValue implements ValueAccessor
{

    /**
     * The underlying bean that we are editing
     */
    private Object bean;

    /**
     * The name of the property to edit
     */
    private String propertyName;

    /**
     * Create a new property editor for the given bean and property name and
     * with a given name to display
     *
     * @param name         the name for display
     * @param bean         the bean to edit
     * @param propertyName the property to edit
     */
    public BeanPropertyEditor(String name, Object bean, String propertyName)
    {
        // Reads the current value before the fields are set, so readProperty must be static and
        // take the bean directly.
        super(name, readProperty(bean, propertyName));
        this.bean = bean;
        this.propertyName = propertyName;
    }

    /**
     * Read the property from the bean, and throw runtime exceptions if anything
     * unexpected gets thrown
     *
     * @param bean         the bean to edit
     * @param propertyName the name of the property
     * @return the value
     */
    private static Object readProperty(Object bean, String propertyName)
    {
        try
        {
            // Introspection runs on every call with nothing cached; the property must have a read
            // method, or the call fails with a NullPointerException.
            PropertyDescriptor descriptor = new PropertyDescriptor(propertyName, bean.getClass());
            // A null argument array calls the no-argument getter.
            return descriptor.getReadMethod().invoke(bean, null);
        }
        catch (IntrospectionException e)
        {
            e.printStackTrace();
            // Every reflective failure becomes the same unchecked exception after printing the
            // stack trace, so the cause is not attached to it.
            throw new RuntimeException("Failed to instrospect property");
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            throw new RuntimeException("Failed to instrospect property");
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            throw new RuntimeException("Failed to instrospect property");
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
            throw new RuntimeException("Failed to instrospect property");
        }
    }

    /**
     * Update the internal value from the property from the bean, or runtime
     * exceptions will be thrown
     */
    private void refresh()
    {
        setValue(readProperty(bean, propertyName));
    }

    /**
     * Apply the given value to the property. If the value is a string, then the
     * string value will be converted to the target using a {@link TypeConverter}
     *
     * @param value the value to apply
     * @throws EditorException if the value cannot be converted
     */
    public final void applyValue(Object value) throws EditorException
    {
        try
        {
            PropertyDescriptor descriptor = new PropertyDescriptor(propertyName, bean.getClass());
            if (value instanceof String)
            {
                // Only string input is converted to the property type; any other object is passed
                // to the setter as it is.
                value = TypeConverter.convert((String)value, descriptor.getPropertyType());
            }
            descriptor.getWriteMethod().invoke(bean, value);
        }
        catch (IntrospectionException e)
        {
            // Reflective failures surface unchecked; only conversion failures become the checked
            // EditorException.
            throw new NestableRuntimeException(e);
        }
        catch (IllegalArgumentException e)
        {
            throw new NestableRuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new NestableRuntimeException(e);
        }
        catch (InvocationTargetException e)
        {
            throw new NestableRuntimeException(e);
        }
        catch (ConversionException e)
        {
            // Reports the root cause when there is one, so the user sees the underlying parse
            // error.
            throw new EditorException("Failed to convert to the correct type: " + propertyName, e.getRootCause() != null ? e.getRootCause() : e);
        }
        // Reads back through the getter so the shown value is what the bean kept, which may differ
        // from what was passed.
        refresh();
    }

}
