/*
 * Unchecked exception built from either a message or a wrapped cause.
 */
package io.github.melrolor.bean.mapper;

public class BeanMapperException extends RuntimeException {

    public BeanMapperException(String message) {
        super(message);
    }

    public BeanMapperException(Throwable cause) {
        super(cause);
    }
}
