package ru.pelraro.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The path of a server request command's URL, one segment per element, e.g.
 * {@code @UrlPath(segments = {"cgi-bin", "checknew"})}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UrlPath {
    String[] segments();
}
