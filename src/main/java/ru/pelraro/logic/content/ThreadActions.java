package ru.pelraro.logic.content;

/**
 * Edits threads of the current folder: each call gives a new editor over the given thread ids.
 */
public interface ThreadActions {

    CommandBuilder<? extends CommandBuilder<?>> createThreadActionForIds(String[] ids);
}
