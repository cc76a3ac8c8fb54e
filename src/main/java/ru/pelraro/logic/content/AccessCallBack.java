package ru.pelraro.logic.content;

/**
 * A request that needs access to mail data. It is run (and run again once the access problem is
 * solved) with the holder that reports its failures.
 */
public interface AccessCallBack {

    void access(AccessCallBackHolder holder) throws AccessibilityException;
}
