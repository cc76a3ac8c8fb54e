package ru.pelraro.logic.content;

/**
 * Runs an access action and reports an access failure to the action's holder.
 */
public interface AccessSource {

    void access(AccessAction action);
}
