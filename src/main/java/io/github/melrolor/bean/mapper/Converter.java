/*
 * Pairs two classes with one function each way: to turns an S into a T with aFn, and parse turns a
 * T back into an S with bFn. of builds a converter from the four parts, and Lombok @Data supplies
 * the accessors that ConverterManager matches on.
 */
package io.github.melrolor.bean.mapper;

import lombok.Data;

@Data
public class Converter<S, T> {


    public T to(S s, Class<T> tClass) {
        return aFn.apply(s, tClass);
    }

    public S parse(T t, Class<S> sClass) {
        return bFn.apply(t, sClass);
    }

    public static <A, B> Converter of(Class<A> aClass, Class<B> bClass, ConvertFunction<A, B> aFn, ConvertFunction<B, A> bFn) {
        Converter<A, B> converter = new Converter<>();
        converter.setAClass(aClass);
        converter.setBClass(bClass);
        converter.setAFn(aFn);
        converter.setBFn(bFn);
        return converter;
    }


    private Class<S> aClass;
    private Class<T> bClass;
    private ConvertFunction<S, T> aFn;
    private ConvertFunction<T, S> bFn;


}
