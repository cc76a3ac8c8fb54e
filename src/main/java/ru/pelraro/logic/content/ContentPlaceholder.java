/*
 * Declares an empty class with no state or behavior of its own.
 */
package ru.pelraro.logic.content;

public class ContentPlaceholder {
}
