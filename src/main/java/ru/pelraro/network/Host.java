package ru.pelraro.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The host of a server request command's URL: {@code prefix} is put before the host, which comes
 * with its scheme from string resources, e.g.
 * {@code @Host(prefix = "attach", scheme = R.string.auth_default_scheme, host = R.string.auth_default_host)}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Host {
    String prefix() default "";

    int scheme();

    int host();
}
