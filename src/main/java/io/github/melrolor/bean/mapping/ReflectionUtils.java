/*
 * Static reflection helpers for reading and writing JavaBean properties, loading and instantiating
 * classes, and finding a field's declared type. Property lookup goes through
 * java.beans.Introspector with Object.class as the stop class, so getClass never appears as a
 * property. Failures become null, an empty array or a silent no-op; only loadClass throws,
 * wrapping ClassNotFoundException in BeanMapperException.
 */
package io.github.melrolor.bean.mapping;

import io.github.melrolor.bean.mapper.BeanMapperException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Optional;

public class ReflectionUtils {

    /**
     * Finds the property by exact name and calls its getter, giving null when the property is
     * missing, has no getter, or introspection or the call fails, so callers cannot tell a null
     * value from a failure.
     */
    public static Object getFieldValue(Object obj, String fieldName) {
        Optional<PropertyDescriptor> pdOptional;
        try {
            pdOptional = Arrays.stream(Introspector.getBeanInfo(obj.getClass(), Object.class).getPropertyDescriptors())
                    .filter(pd -> pd.getName().equals(fieldName)).findFirst();
        } catch (IntrospectionException e) {
            return null;
        }
        if (!pdOptional.isPresent()) {
            return null;
        }
        PropertyDescriptor pd = pdOptional.get();
        try {
            Method readMethod = pd.getReadMethod();
            if (readMethod == null) {
                return null;
            }
            return readMethod.invoke(obj);
        } catch (IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }

    /**
     * A read-only property or a setter that throws leaves the target unchanged, with no signal to
     * the caller.
     */
    public static void setFieldValue(Object targetObj, Object fieldValue, PropertyDescriptor targetPd) {
        try {
            Method writeMethod = targetPd.getWriteMethod();
            if (writeMethod == null) {
                return;
            }
            writeMethod.invoke(targetObj, fieldValue);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
        }

    }

    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new BeanMapperException(e);
        }
    }

    public static PropertyDescriptor[] getBeanInfo(Class clazz) {
        try {
            return Introspector.getBeanInfo(clazz, Object.class).getPropertyDescriptors();
        } catch (IntrospectionException e) {
            return new PropertyDescriptor[0];
        }
    }

    public static Object newInstance(Class clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Only fields declared on the object's own class are seen, so a property backed by an
     * inherited field gives null. The generic type keeps type arguments, for example List<String>
     * rather than List.
     */
    public static Type getFieldClass(Object targetObj, String fieldName) {
        try {
            Field field = targetObj.getClass().getDeclaredField(fieldName);
            if (field == null) return null;
            Type resultType = field.getGenericType();
            if (resultType == null) resultType = field.getType();
            return resultType;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

}
