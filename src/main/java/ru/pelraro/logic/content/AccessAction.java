package ru.pelraro.logic.content;

/**
 * Work that an {@link AccessSource} runs with the holder its access failures go to.
 */
public interface AccessAction {

    void access(AccessCallBackHolder holder) throws AccessibilityException;
}
