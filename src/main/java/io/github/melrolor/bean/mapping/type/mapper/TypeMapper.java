/*
 * Converter contract: match decides whether a mapper applies, and map builds the target value.
 */
package io.github.melrolor.bean.mapping.type.mapper;

import io.github.melrolor.bean.mapping.MappingInfo;

public interface TypeMapper<S, T> {
    boolean match(MappingInfo<S, T> mappingInfo);
    T map(MappingInfo<S, T> mappingInfo);
}
