/*
 * Generic contract that produces an E from a T and an input P.
 */
package ru.pelraro.logic.content;

public interface Converter<T, P, E> {
	E convert(T t, P input);
}
