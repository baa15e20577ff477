/*
 * Mapper that accepts any pair and copies bean properties by name. It creates the target instance,
 * then for each target property whose same-named source property reads a non-null value, maps that
 * value through BeanMapper.map into the target field's type and calls the setter.
 */
package io.github.melrolor.bean.mapping.type.mapper.complex;

import io.github.melrolor.bean.mapping.BeanMapper;
import io.github.melrolor.bean.mapping.MappingInfo;
import io.github.melrolor.bean.mapping.ReflectionUtils;
import io.github.melrolor.bean.mapping.type.annotation.Order;
import io.github.melrolor.bean.mapping.type.mapper.TypeMapper;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Type;

/**
 * 默认的 Mapper, 进行属性映射
 */
@Order(Integer.MAX_VALUE)
public class ObjectToObjectTypeMapper implements TypeMapper<Object, Object> {

    @Override
    public boolean match(MappingInfo<Object, Object> mappingInfo) {
        return true;
    }

    @Override
    public Object map(MappingInfo<Object, Object> mappingInfo) {
        // If the target type yields no instance, the whole mapping returns null.
        Object targetObj = mappingInfo.getTargetType().newInstance();
        if (targetObj == null) {
            return null;
        }
        try {
            PropertyDescriptor[] targetPropertyDescriptors = Introspector.getBeanInfo(mappingInfo.getTargetType().getRawClass(), Object.class).getPropertyDescriptors();
            for (PropertyDescriptor targetPd : targetPropertyDescriptors) {
                // Null source values are skipped, so target properties keep their initial values
                // instead of being set to null.
                Object sourceValue = ReflectionUtils.getFieldValue(mappingInfo.getSource(), targetPd.getName());
                if (sourceValue != null) {
                    // The declared field's generic type is preferred so nested mapping sees type
                    // arguments; when the field is not declared on the target class itself, the
                    // property type is used.
                    Type fieldClass = ReflectionUtils.getFieldClass(targetObj, targetPd.getName());
                    if (fieldClass == null) {
                        fieldClass = targetPd.getPropertyType();
                    }
                    // Each property value goes back through BeanMapper.map, and a null result
                    // leaves the target property untouched.
                    Object targetValue = BeanMapper.map(sourceValue, fieldClass);
                    if (targetValue != null) {
                        ReflectionUtils.setFieldValue(targetObj, targetValue, targetPd);
                    }
                }
            }
        } catch (IntrospectionException e) {
            // An introspection failure discards the partly filled target and returns null.
            return null;
        }
        return targetObj;
    }
}
