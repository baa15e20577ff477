/*
 * Base for mappers between one pair of classes, which must be set through setSClass and setTClass
 * before use. match compares raw source and target classes and accepts the pair in either
 * direction, so a String and Integer mapper also matches Integer to String.
 */
package io.github.melrolor.bean.mapping.type.mapper;

import io.github.melrolor.bean.mapping.MappingInfo;

public abstract class SimpleTypeMapper<S, T> implements TypeMapper<S, T> {
     protected Class<S> sClass;
     protected Class<T> tClass;

    @Override
    public boolean match(MappingInfo mappingInfo) {
        boolean match =
                (mappingInfo.getSourceType().getRawClass().equals(sClass) && mappingInfo.getTargetType().getRawClass().equals(tClass))
                        || (mappingInfo.getSourceType().getRawClass().equals(tClass) && mappingInfo.getTargetType().getRawClass().equals(sClass));
        return match;
    }
    public void setSClass(Class<S> sClass) {
        this.sClass = sClass;
    }
    public void setTClass(Class<T> tClass) {
        this.tClass = tClass;
    }
}
