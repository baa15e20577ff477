/*
 * Runtime-visible annotation on types carrying an int order value; ObjectToObjectTypeMapper is
 * marked with Integer.MAX_VALUE.
 */
package io.github.melrolor.bean.mapping.type.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Order
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Order {
  int value();
}
