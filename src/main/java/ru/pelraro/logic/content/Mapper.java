/*
 * Contract that takes a source and a destination of type T and returns nothing.
 */
package ru.pelraro.logic.content;

public interface Mapper<T> {
	void mapFrom(T src, T dst);
}
