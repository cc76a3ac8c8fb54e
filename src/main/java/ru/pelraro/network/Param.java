package ru.pelraro.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A request parameter of a server command's params: its name and where it goes. With
 * {@code useGetter} its value is read through the field's getter rather than from the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Param {
    HttpMethod method();

    String name();

    boolean useGetter() default false;
}
