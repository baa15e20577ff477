/*
 * Copies bean properties in three ways: from a String-keyed map into a new bean, between two
 * objects, and from a bean into a map. It uses java.beans introspection to find getters and
 * setters. Each public entry point builds its own ConverterManager that holds the caller's
 * TypeReferences, and passes it to readValue and writeValue, which ask it to convert values whose
 * class does not fit. Converters registered through the two static methods join one list shared by
 * every ConverterManager, so their order decides which one wins. If instantiation or introspection
 * fails, the result is an empty Optional or nothing is written. A value that still does not fit
 * its setter after conversion raises BeanMapperException.
 */
package io.github.melrolor.bean.mapper;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class BeanMapper {

    /**
     * Appends to the shared converter list, so within each matching pass of convert the new
     * converter is tried after all earlier ones, including the built-in Object/Object one.
     */
    public static synchronized void registerConverterLast(Converter converter) {
        ConverterManager.registerLast(converter);
    }

    /**
     * Puts the converter at the head of the shared list, so it wins over any earlier converter
     * that matches the same classes in the same pass.
     */
    public static synchronized void registerConverterFirst(Converter converter) {
        ConverterManager.registerFirst(converter);
    }


    /**
     * If you want to get the generic parameters of a Map, you must use typeToken, otherwise you cannot get the generic types
     *
     * @param map            map source. keys must be String
     * @param classOfT       target class type
     * @param typeReferences If you need to want more the generic conversion of a property,using typeReferences
     * @param <T>            target class type.
     * @return mapped target.
     */
    public static <T> Optional<T> map(final Map<String, Object> map, final Class<T> classOfT, TypeReference... typeReferences) {
        // classOfT.newInstance() needs an accessible no-arg constructor; any failure leaves
        // instance null and yields an empty Optional.
        T instance = null;
        try {
            instance = classOfT.newInstance();
        } catch (Exception ignore) {
        }
        if (instance == null) {
            return Optional.empty();
        }
        BeanInfo beanInfo = null;
        try {
            beanInfo = Introspector.getBeanInfo(classOfT);
        } catch (IntrospectionException ignore) {
        }
        if (beanInfo == null) {
            return Optional.empty();
        }

        // The manager lives only for this call; its type references tell it, by property name, how
        // to convert elements of collection or map properties.
        ConverterManager converterManager = new ConverterManager();
        converterManager.getTypeReferences().addAll(Arrays.asList(typeReferences));

        // Each settable property takes the map entry under its exact name; a missing key gives
        // null, which writeValue skips, so the bean keeps its default value.
        for (PropertyDescriptor propertyDescriptor : beanInfo.getPropertyDescriptors()) {
            Method writer = propertyDescriptor.getWriteMethod();
            if (writer == null) {
                continue;
            }
            writer.setAccessible(true);
            Object value = map.get(propertyDescriptor.getName());
            writeValue(instance, propertyDescriptor, value, converterManager);
        }
        return Optional.of(instance);
    }

    /**
     * Reads every readable property into a HashMap without converting, including the "class"
     * property from getClass; a property without a getter maps to null. Any exception, such as
     * from a null obj, ends the loop and returns what was collected so far.
     */
    public static Map<String, Object> beanToMap(Object obj) {
        ConverterManager converterManager = new ConverterManager();
        Map<String, Object> result = new HashMap<>();
        try {
            BeanInfo info = Introspector.getBeanInfo(obj.getClass());
            for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                result.put(pd.getName(), readValue(obj, pd, converterManager).orElse(null));
            }
        } catch (Exception ignore) {
        }
        return result;
    }


    /**
     * @param source         source object
     * @param target         target object
     * @param typeReferences If you need to want more the generic conversion of a property,using typeReferences
     */

    public static void populate(final Object source, final Object target, TypeReference... typeReferences) {
        ConverterManager converterManager = new ConverterManager();
        converterManager.getTypeReferences().addAll(Arrays.asList(typeReferences));
        if (source == null || target == null) {
            return;
        }
        BeanInfo sourceBeanInfo = null;
        try {
            sourceBeanInfo = Introspector.getBeanInfo(source.getClass());
        } catch (IntrospectionException ignore) {
        }
        if (sourceBeanInfo == null) {
            return;
        }
        BeanInfo targetBeanInfo = null;
        try {
            targetBeanInfo = Introspector.getBeanInfo(target.getClass());
        } catch (IntrospectionException ignore) {
        }
        if (targetBeanInfo == null) {
            return;
        }
        // For each target property, the first source property with the same name is read and
        // converted to the target property type. A missing getter, a null read or a null
        // conversion leaves the target untouched. For example, an Integer source age and an int
        // target age: readValue finds no converter for the primitive int and passes the Integer
        // on, then writeValue wraps int to Integer and writes it.
        for (PropertyDescriptor targetPd : targetBeanInfo.getPropertyDescriptors()) {
            Arrays.stream(sourceBeanInfo.getPropertyDescriptors())
                    .filter(e -> e.getName().equals(targetPd.getName()))
                    .findFirst()
                    .map(e -> readValue(source, e, targetPd.getPropertyType(), converterManager))
                    .filter(Optional::isPresent).map(Optional::get)
                    .ifPresent(value -> writeValue(target, targetPd, value, converterManager));
        }
    }


    /**
     * Only a public no-arg constructor is used; any failure to find or run it gives an empty
     * Optional.
     */
    static <T> Optional<T> newInstance(Object source, Class<T> targetClass) {
        T target;
        try {
            target = targetClass.getConstructor().newInstance();
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException ignore) {
            target = null;
        }
        if (target == null) {
            return Optional.empty();
        }
        return Optional.of(target);
    }


    /**
     * Builds the target, then copies matching properties into it; the Optional is empty when the
     * source or class is null or construction fails.
     */
    public static <T> Optional<T> map(final Object source, Class<T> targetClass, TypeReference... typeReferences) {
        if (source == null) {
            return Optional.empty();
        }
        if (targetClass == null) {
            return Optional.empty();
        }
        Optional<T> targetOptional = newInstance(source, targetClass);
        targetOptional.ifPresent(target -> populate(source, target, typeReferences));
        return targetOptional;
    }

    /**
     * Maps each element with map(Object, ...); null elements and elements whose target can't be
     * built are dropped, so the result can be shorter than the input.
     */
    public static <T> List<T> mapList(final Collection sourceCollection, Class<T> targetClass, TypeReference... typeReferences) {
        if (sourceCollection == null) {
            return new ArrayList<>();
        }
        if (targetClass == null) {
            return new ArrayList<>();
        }
        return ((Collection<?>) sourceCollection).stream()
                .map(e -> BeanMapper.map(e, targetClass, typeReferences))
                .filter(Optional::isPresent).map(Optional::get)
                .collect(Collectors.toList());
    }


    /**
     * A null target class returns the raw getter result; an instance of the target class is
     * returned as is; anything else goes through convert, which may give null or the unchanged
     * value under an unchecked cast. A getter that throws or can't be accessed gives an empty
     * Optional.
     */
    @SuppressWarnings("unchecked")
    private static <T> Optional<T> readValue(final Object obj, final PropertyDescriptor pd,
                                             Class<T> targetPropertyClass, ConverterManager converterManager) {
        Method readMethod = pd.getReadMethod();
        if (readMethod != null) {
            try {
                Object value = readMethod.invoke(obj);
                if (targetPropertyClass == null) {
                    return Optional.ofNullable((T) value);
                }
                if (targetPropertyClass.isInstance(value)) {
                    return Optional.of((T) value);
                }
                return Optional.ofNullable((T) converterManager.convert(pd.getName(), value, targetPropertyClass));
            } catch (IllegalAccessException | InvocationTargetException ignore) {
            }
        }
        return Optional.empty();
    }

    /**
     * Used by beanToMap, where values are kept without conversion.
     */
    private static <T> Optional<T> readValue(final Object obj, final PropertyDescriptor pd, ConverterManager converterManager) {
        return readValue(obj, pd, null, converterManager);
    }


    /**
     * 将值写入给定数据对象的属性中。
     *
     * @param obj           数据对象
     * @param pd            属性描述符
     * @param propertyValue 属性值
     */
    private static void writeValue(final Object obj, final PropertyDescriptor pd, final Object propertyValue, ConverterManager converterManager) {
        // Null values never reach the setter, so the target keeps its existing value instead of
        // being cleared.
        if (propertyValue == null) {
            return;
        }
        Method writeMethod = pd.getWriteMethod();
        if (writeMethod == null) {
            return;
        }
        // A primitive property type is taken as its wrapper class, which the value arrives as.
        Class<?> propertyType = MethodType.methodType(pd.getPropertyType()).wrap().returnType();
        Object value = propertyValue;
        // Conversion runs even when the value already fits; a null result means no usable
        // conversion, and the original value is then tried as it is.
        Object convertValue = converterManager.convert(pd.getName(), propertyValue, propertyType);
        if (convertValue != null) {
            value = convertValue;
        }
        // The written value must be an instance of the (wrapped) property type, or
        // BeanMapperException is thrown.
        if (!propertyType.isInstance(value)) {
            // For example, a Long 5 for an int property: the type wraps to Integer and no
            // converter pairs Long with Integer, so the Object/Object one runs. Long is final and
            // differs from Integer, so it returns null, 5L stays, and this throws.
            throw new BeanMapperException(String.format("convert %s to %s fail.Maybe Miss Converter", propertyValue.getClass(), propertyType));
        }
        try {
            // Exceptions from access checks or from the setter itself are swallowed, leaving the
            // property unchanged.
            writeMethod.invoke(obj, value);
        } catch (IllegalAccessException | InvocationTargetException ignore) {
        }

    }

    /**
     * Holds only static methods; the private constructor blocks instantiation.
     */
    private BeanMapper() {
    }
}
