/*
 * Registry of Detachable values keyed by Integer, with no members of its own.
 */
package ru.pelraro.util;

import ru.pelraro.logic.content.Detachable;

public interface DetachableStore extends KeyedRegistry<Integer, Detachable<?>> {}
