/*
 * Functional form of one conversion direction, given the value and the class to produce.
 */
package io.github.melrolor.bean.mapper;

@FunctionalInterface
public interface ConvertFunction<S, T> {

    T apply(S s, Class<T> tc);
}
