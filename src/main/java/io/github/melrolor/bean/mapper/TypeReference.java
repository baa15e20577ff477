package io.github.melrolor.bean.mapper;

import java.lang.reflect.Type;

import lombok.Getter;

/**
 * Names the type a property's contents convert to: for a collection property the element class,
 * for a Map property the map's parameterized type, such as a target field's generic type.
 */
public class TypeReference {

    final String fieldName;
    @Getter
    private final Type type;

    public TypeReference(String fieldName, Type type) {
        this.fieldName = fieldName;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public <T> Class<T> getTypeClass() {
        return (Class<T>) type;
    }
}
