/*
 * Reflection helpers used by the mapper: building objects through a public no-arg constructor,
 * loading classes by name, and reading the type arguments of a parameterized type.
 */
package io.github.melrolor.bean.mapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

public class ReflectionUtils {
    /**
     * Gives the first type argument of the generic superclass, such as Integer for a class
     * extending ArrayList<Integer>. Returns empty when there is none or it can't be loaded.
     */
    public static Optional<Class> getGenericArguments(Class clazz) {
        Type[] arguments = parseType(clazz.getGenericSuperclass());
        try {
            return arguments.length == 0 ? Optional.empty() : Optional.of(Class.forName(arguments[0].getTypeName()));
        } catch (ClassNotFoundException ignore) {
        }
        return Optional.empty();
    }

    /**
     * Any failure to find or run a public no-arg constructor, including an exception thrown inside
     * it, gives an empty Optional.
     */
    static <T> Optional<T> newInstance(Class<T> targetClass) {
        T target;
        try {
            target = targetClass.getConstructor().newInstance();
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException ignore) {
            target = null;
        }
        return Optional.ofNullable(target);
    }

    /**
     * Wraps ClassNotFoundException in BeanMapperException so callers need no try block. A
     * parameterized name such as java.util.List<java.lang.String> is not a class name and fails.
     */
    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new BeanMapperException(e);
        }
    }

    /**
     * A raw class or any other non-parameterized type gives an empty array, so callers check the
     * length rather than null.
     */
    public static Type[] parseType(Type type) {
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            return parameterizedType.getActualTypeArguments();
        }
        return new Type[]{};
    }


    private ReflectionUtils() {
    }
}
